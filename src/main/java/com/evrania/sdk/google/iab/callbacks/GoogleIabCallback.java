package com.evrania.sdk.google.iab.callbacks;

import com.evrania.sdk.google.iab.entity.GoogleIabError;

/**
 * Result of a Google Play Billing call: exactly one of the three is expected per call.
 */
public interface GoogleIabCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(GoogleIabError error);
}
