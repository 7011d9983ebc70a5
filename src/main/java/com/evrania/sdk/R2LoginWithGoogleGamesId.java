/*
 * Signs the player in through Google Play Games and feeds the result into the inherited uid-bound
 * login flow. The constructor fixes the account type, and doThirdPartyLogin starts the sign-in.
 * Each sign-in outcome takes one route: success passes the player's user id on to
 * onThirdPartyLoginFinished, while cancel and error end the login at once through the caller's
 * loginCallback.
 */
package com.evrania.sdk;

import android.app.Activity;

import com.evrania.sdk.acct.AcctConstants;
import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.entity.response.ResponseLoginData;
import com.evrania.sdk.google.games.R2GoogleGamesApi;
import com.evrania.sdk.google.games.callback.GoogleGamesCallback;
import com.evrania.sdk.google.games.entity.GoogleGamesError;
import com.evrania.sdk.google.games.entity.GoogleGamesUserInfo;

/**
 * Logs in with the uid of a Google Play Games sign-in, third-party type "3".
 */
public class R2LoginWithGoogleGamesId extends R2NewLoginWithThirdPartyUidBindedHelper {

    public R2LoginWithGoogleGamesId(final Activity act, final R2Callback<ResponseLoginData> callback) {
        super(act, AcctConstants.ACCOUNT_TYPE_GOOGLE_GAMES, callback);
    }

    @Override
    public void doThirdPartyLogin() {
        R2GoogleGamesApi.login(mainActivity, new GoogleGamesCallback<GoogleGamesUserInfo>() {
            @Override
            public void onSuccess(GoogleGamesUserInfo googleGamesUserInfo) {
                // Only the user id is handed on, and the rest of the login continues inside
                // onThirdPartyLoginFinished.
                R2LoginWithGoogleGamesId.this.onThirdPartyLoginFinished(googleGamesUserInfo.getUserId());
            }

            @Override
            public void onCancel() {
                loginCallback.onCancel();
            }

            @Override
            public void onError(GoogleGamesError e) {
                R2Logger.e("google games login failed => " + e);
                // The sign-in error's code and message are copied into the inherited r2Error,
                // which is then reported once through onError.
                r2Error.setCode(String.valueOf(e.getCode()));
                r2Error.setDesc(e.getMsg());
                loginCallback.onError(r2Error);
            }
        });
    }
}
