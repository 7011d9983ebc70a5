/*
 * Binds a Facebook account. execute starts a Facebook login, takes the Facebook uid from the
 * result and passes it to the inherited bindThirdPartyUid with type "2". Cancel and error both end
 * through quitOnBindCompleted with code -602. Each branch acts only when mBindCallback is set, and
 * logoutThirdParty logs out of Facebook.
 */
package com.evrania.sdk.r2api.helper;

import android.app.Activity;

import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.entity.response.ResponseBindThirdPartyUidData;
import com.evrania.sdk.facebook.R2FacebookApi;
import com.evrania.sdk.facebook.callbacks.FbICallback;
import com.evrania.sdk.facebook.entity.FbError;
import com.evrania.sdk.facebook.entity.FbLoginResult;
import com.evrania.sdk.r2api.callback.R2APICallback;

/**
 * Gets the uid from a Facebook login, then binds it as third-party type "2" (R2SDKAPI.bindFacebook).
 */
public class FacebookBindOrSwitchHelper extends R2BindOrSwitchHelper {

    public FacebookBindOrSwitchHelper(String r2Uid,
                                      Activity act,
                                      R2APICallback<ResponseBindThirdPartyUidData> r2APICallback) {
        // The parent takes the activity first and the uid second, the reverse of this
        // constructor's order; the last argument is passed as null.
        super( act, r2Uid, r2APICallback, null );
    }

    @Override
    public void execute() {
        // try to get facebook uid
        R2FacebookApi.doFbLogin(mAct, new FbICallback<FbLoginResult>() {
            @Override
            public void onSuccess(FbLoginResult fbLoginResult) {
                String thirdPartyUid = fbLoginResult.getFB_UID();
                // Without a bind callback the login result is dropped and no bind is made.
                if ( null != mBindCallback ) {
                    bindThirdPartyUid(thirdPartyUid, "2");
                }
            }

            @Override
            public void onCancel() {
                if ( null != mBindCallback ) {
                    quitOnBindCompleted(-602, "get facebook uid error", null);
                }
            }

            @Override
            public void onError(FbError e) {
                if ( null != mBindCallback ) {
                    quitOnBindCompleted(-602, "get facebook uid error", null);
                }
            }
        });
    }

    @Override
    public void logoutThirdParty() {
        R2Logger.i("logoutThirdParty() called");
        R2FacebookApi.logout();
    }
}
