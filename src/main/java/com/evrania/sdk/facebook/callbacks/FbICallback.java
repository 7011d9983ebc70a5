package com.evrania.sdk.facebook.callbacks;

import com.evrania.sdk.facebook.entity.FbError;

/**
 * Result of one Facebook operation: exactly one of the three methods is called.
 */
public interface FbICallback<T> {

    void onSuccess(T result);

    void onCancel();

    void onError(FbError error);
}
