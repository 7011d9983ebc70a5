package com.evrania.sdk.tppay.execute;

/**
 * Called on the main thread with the result of an R2AsyncTask, or when it was cancelled.
 */
public interface R2ExecuteCallback<T> {
    void onSuccess(T result);

    void onCancel();
}
