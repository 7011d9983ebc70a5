/*
 * Error type handed to the Facebook callbacks: an int code and a message, both fixed by the
 * constructor. It has no setters, and toString formats both for logs.
 */
package com.evrania.sdk.facebook.entity;

public class FbError {

    private int code;
    private String message;

    public FbError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "FbError{code=" + code + ", message='" + message + "'}";
    }
}
