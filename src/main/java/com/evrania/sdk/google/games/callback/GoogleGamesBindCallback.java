package com.evrania.sdk.google.games.callback;

import com.evrania.sdk.entity.response.ResponseBindThirdPartyUidData;
import com.evrania.sdk.google.games.entity.R2GoogleGamesBindError;
import com.evrania.sdk.google.games.entity.R2GoogleGamesLoginResult;

/**
 * Result of binding a Google Play Games account to an R2 account.
 */
public interface GoogleGamesBindCallback {

    void onSuccess(R2GoogleGamesLoginResult result, ResponseBindThirdPartyUidData data);

    void onError(R2GoogleGamesBindError error);
}
