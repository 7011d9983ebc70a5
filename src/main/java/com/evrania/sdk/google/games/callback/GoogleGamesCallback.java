package com.evrania.sdk.google.games.callback;

import com.evrania.sdk.google.games.entity.GoogleGamesError;

/**
 * Result of a Google Play Games or Google account sign-in.
 */
public interface GoogleGamesCallback<T> {

    void onSuccess(T result);

    void onCancel();

    void onError(GoogleGamesError error);
}
