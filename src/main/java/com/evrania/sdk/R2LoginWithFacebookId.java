/*
 * Runs the Facebook step of a third-party login. doThirdPartyLogin starts the Facebook login on
 * the activity and, on success, hands the Facebook uid to the inherited onThirdPartyLoginFinished,
 * which carries on the login as ACCOUNT_TYPE_FACEBOOK. Cancel and error go straight to the login
 * callback without reaching the game server.
 */
package com.evrania.sdk;

import android.app.Activity;

import com.evrania.sdk.acct.AcctConstants;
import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.entity.R2Error;
import com.evrania.sdk.entity.response.ResponseLoginData;
import com.evrania.sdk.facebook.R2FacebookApi;
import com.evrania.sdk.facebook.callbacks.FbICallback;
import com.evrania.sdk.facebook.entity.FbError;
import com.evrania.sdk.facebook.entity.FbLoginResult;

/**
 * Logs in to Facebook (reusing a session that holds the permissions), then logs in to the game
 * server with the Facebook id as third-party type "2".
 */
public class R2LoginWithFacebookId extends R2NewLoginWithThirdPartyUidBindedHelper {

    public R2LoginWithFacebookId(final Activity act, final R2Callback<ResponseLoginData> callback) {
        super(act, AcctConstants.ACCOUNT_TYPE_FACEBOOK, callback);
    }

    @Override
    public void doThirdPartyLogin() {
        R2FacebookApi.doFbLogin(mainActivity, new FbICallback<FbLoginResult>() {
            @Override
            public void onSuccess(FbLoginResult fbLoginResult) {
                R2Logger.d("facebook login succeeded => " + fbLoginResult);
                // Only the uid goes on; the rest of the Facebook result is just logged.
                onThirdPartyLoginFinished(fbLoginResult.getFB_UID());
            }

            @Override
            public void onCancel() {
                R2Logger.e("facebook login cancelled");
                loginCallback.onCancel();
            }

            @Override
            public void onError(FbError error) {
                R2Logger.e("facebook login failed => " + error);
                // A new R2Error is built for each failure. Facebook's numeric code is stored as
                // text, since R2Error keeps codes as strings: code 5 becomes "5".
                R2Error err = new R2Error();
                err.setCode(String.valueOf(error.getCode()));
                err.setDesc(error.getMessage());
                loginCallback.onError(err);
            }
        });
    }
}
