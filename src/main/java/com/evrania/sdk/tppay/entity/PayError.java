/*
 * An error code and message, fixed at construction, that the tppay callbacks receive; toString
 * shows both for logs.
 */
package com.evrania.sdk.tppay.entity;

public class PayError {
    private int code;
    private String msg;

    public PayError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "PayError{code=" + code + ", msg='" + msg + "'}";
    }
}
