/*
 * Error type for the Play Games callbacks: a final int code and message. toString prints the
 * runtime class name, so R2GoogleGamesBindError logs under its own name.
 */
package com.evrania.sdk.google.games.entity;

public class GoogleGamesError {

    private final int code;
    private final String msg;

    public GoogleGamesError(int code, String msg) {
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
        return getClass().getSimpleName() + "{code=" + code + ", msg='" + msg + "'}";
    }
}
