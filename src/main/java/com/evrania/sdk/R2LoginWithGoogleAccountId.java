/*
 * Runs the Google-account step of a third-party login. doThirdPartyLogin signs in with a Google
 * account on the activity and passes the account uid to onThirdPartyLoginFinished, which carries
 * on the login as ACCOUNT_TYPE_GOOGLE. Cancel and error go straight to the login callback.
 */
package com.evrania.sdk;

import android.app.Activity;

import com.evrania.sdk.acct.AcctConstants;
import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.entity.response.ResponseLoginData;
import com.evrania.sdk.google.games.R2GoogleGamesApi;
import com.evrania.sdk.google.games.callback.GoogleGamesCallback;
import com.evrania.sdk.google.games.entity.GoogleAccountInfo;
import com.evrania.sdk.google.games.entity.GoogleGamesError;

/**
 * Logs in with the uid of a Google account sign-in, third-party type "8".
 */
public class R2LoginWithGoogleAccountId extends R2NewLoginWithThirdPartyUidBindedHelper {

    public R2LoginWithGoogleAccountId(final Activity act, final R2Callback<ResponseLoginData> callback) {
        super(act, AcctConstants.ACCOUNT_TYPE_GOOGLE, callback);
    }

    @Override
    public void doThirdPartyLogin() {
        R2GoogleGamesApi.loginWithGoogleAccount(mainActivity, new GoogleGamesCallback<GoogleAccountInfo>() {
            @Override
            public void onSuccess(GoogleAccountInfo googleAccountInfo) {
                R2LoginWithGoogleAccountId.this.onThirdPartyLoginFinished(googleAccountInfo.getUid());
            }

            @Override
            public void onCancel() {
                loginCallback.onCancel();
            }

            @Override
            public void onError(GoogleGamesError e) {
                R2Logger.e("google account login failed => " + e);
                // Unlike the Facebook login, this reuses the inherited r2Error object instead of a
                // new one, so each error overwrites its code and desc. The numeric code is stored
                // as text.
                r2Error.setCode(String.valueOf(e.getCode()));
                r2Error.setDesc(e.getMsg());
                loginCallback.onError(r2Error);
            }
        });
    }
}
