/*
 * Logs in with a temporary login id: doLogin only calls the inherited doTempLoginUidLogin, which
 * runs the whole request and callback flow.
 */
package com.evrania.sdk.r2api.login;

import android.app.Activity;

import com.evrania.sdk.entity.response.ResponseLoginData;
import com.evrania.sdk.r2api.callback.R2APICallback;

public class R2TempLogin extends R2LoginHelper {

    public R2TempLogin(Activity mainAct, R2APICallback<ResponseLoginData> callback) {
        super(mainAct, callback);
    }

    @Override
    public void doLogin() {
        doTempLoginUidLogin();
    }
}
