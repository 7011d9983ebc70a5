package com.evrania.sdk.r2api.callback;

/**
 * Result of an R2SDKAPI call: a status code (200 on success), a message and the data, which may be
 * null on failure.
 */
public interface R2APICallback<T> {

    void onCompleted(int code, String msg, T data);
}
