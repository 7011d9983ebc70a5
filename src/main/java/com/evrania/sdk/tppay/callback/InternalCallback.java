package com.evrania.sdk.tppay.callback;

import com.evrania.sdk.tppay.entity.PayError;

/**
 * The result of a request inside tppay, before it is handed to the game's callback.
 */
public interface InternalCallback<T> {
    void onSuccess(T result);

    void onError(PayError error);

    void onCancel();
}
