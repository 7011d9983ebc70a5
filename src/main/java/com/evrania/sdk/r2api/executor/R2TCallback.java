package com.evrania.sdk.r2api.executor;

/**
 * Gets the result of an R2Task on the UI thread.
 */
public interface R2TCallback<T> {
    void onCompleted(T result);
}
