package com.evrania.sdk.r2api.executor;

/**
 * Work that R2AsyncTask runs off the UI thread.
 */
public interface R2Task<T> {
    T run();
}
