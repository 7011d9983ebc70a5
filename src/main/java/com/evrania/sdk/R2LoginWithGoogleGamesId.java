package com.evrania.sdk;

import android.app.Activity;
import android.text.TextUtils;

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
        super(act, "3", callback);
    }

    @Override
    public void doThirdPartyLogin() {
        R2GoogleGamesApi.login(mainActivity, new GoogleGamesCallback<GoogleGamesUserInfo>() {
            @Override
            public void onSuccess(GoogleGamesUserInfo googleGamesUserInfo) {
                String uid = googleGamesUserInfo.getUserId();
                // An empty uid would fall back to the token login, so it is an error here.
                if (TextUtils.isEmpty(uid)) {
                    onError(new GoogleGamesError(-2, "failed to get the google games uid"));
                    return;
                }
                R2LoginWithGoogleGamesId.this.onThirdPartyLoginFinished(uid);
            }

            @Override
            public void onCancel() {
                loginCallback.onCancel();
            }

            @Override
            public void onError(GoogleGamesError e) {
                R2Logger.e("google games login failed => " + e);
                r2Error.setCode(String.valueOf(e.getCode()));
                r2Error.setDesc(e.getMsg());
                loginCallback.onError(r2Error);
            }
        });
    }
}
