package com.evrania.sdk;

import android.app.Activity;
import android.text.TextUtils;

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
        super(act, "8", callback);
    }

    @Override
    public void doThirdPartyLogin() {
        R2GoogleGamesApi.loginWithGoogleAccount(mainActivity, new GoogleGamesCallback<GoogleAccountInfo>() {
            @Override
            public void onSuccess(GoogleAccountInfo googleAccountInfo) {
                String uid = googleAccountInfo.getUid();
                // An empty uid would fall back to the token login, so it is an error here.
                if (TextUtils.isEmpty(uid)) {
                    onError(new GoogleGamesError(-2, "failed to get the google account uid"));
                    return;
                }
                R2LoginWithGoogleAccountId.this.onThirdPartyLoginFinished(uid);
            }

            @Override
            public void onCancel() {
                loginCallback.onCancel();
            }

            @Override
            public void onError(GoogleGamesError e) {
                R2Logger.e("google account login failed => " + e);
                r2Error.setCode(String.valueOf(e.getCode()));
                r2Error.setDesc(e.getMsg());
                loginCallback.onError(r2Error);
            }
        });
    }
}
