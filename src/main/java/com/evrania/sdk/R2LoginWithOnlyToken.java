package com.evrania.sdk;

import android.app.Activity;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.entity.response.ResponseLoginData;

/**
 * Logs in with the saved login token: no third-party login, so an empty uid makes the helper
 * send a token login.
 */
public class R2LoginWithOnlyToken extends R2NewLoginWithThirdPartyUidBindedHelper {

    public R2LoginWithOnlyToken(final Activity act, final R2Callback<ResponseLoginData> callback) {
        super(act, "", callback);
    }

    @Override
    public void doThirdPartyLogin() {
        onThirdPartyLoginFinished("");
    }
}
