package com.evrania.sdk.facebook.callbacks;

/**
 * Result of an FbAsyncTask: the background result, or a cancel from the loading view.
 */
public interface TaskCallback<T> {

    void onCompleted(T result);

    void onCancel();
}
