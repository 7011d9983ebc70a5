package com.evrania.sdk.callbacks;

import com.evrania.sdk.entity.R2Error;

/**
 * The result of an SDK request: exactly one of the three is called.
 */
public interface R2Callback<T> {

    void onSuccess(T result);

    void onError(R2Error error);

    void onCancel();
}
