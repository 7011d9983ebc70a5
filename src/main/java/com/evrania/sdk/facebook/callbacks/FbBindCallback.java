package com.evrania.sdk.facebook.callbacks;

import com.evrania.sdk.facebook.entity.FbError;

/**
 * Result of binding Facebook to an R2 account: the Facebook user and the server's data, or an
 * error.
 */
public interface FbBindCallback<A, B> {

    void onSuccess(A user, B data);

    void onError(FbError error);
}
