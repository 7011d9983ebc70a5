/*
 * Error passed to GoogleIabCallback.onError: an int code and a description, set only by the
 * constructor. It defines no toString.
 */
package com.evrania.sdk.google.iab.entity;

public class GoogleIabError {
    private int code;
    private String description;

    public GoogleIabError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
