/*
 * Gets the uid of a Google account through R2GoogleGamesApi.loginWithGoogleAccount and passes it
 * to the base class as third-party type "8". The base class then either binds the uid to the given
 * r2 uid or switches the login to it. The constructor decides the mode: the first sets only the
 * bind callback and r2 uid, and the second sets only the switch callback. A cancelled or failed
 * Google sign-in ends the flow with -602 on whichever callback is set. logoutThirdParty signs the
 * Google account out, and the base class calls it when a later server step fails or is cancelled.
 */
package com.evrania.sdk.r2api.helper;

import android.app.Activity;

import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.entity.response.ResponseBindThirdPartyUidData;
import com.evrania.sdk.entity.response.ResponseLoginData;
import com.evrania.sdk.google.games.R2GoogleGamesApi;
import com.evrania.sdk.google.games.callback.GoogleGamesCallback;
import com.evrania.sdk.google.games.entity.GoogleAccountInfo;
import com.evrania.sdk.google.games.entity.GoogleGamesError;
import com.evrania.sdk.r2api.callback.R2APICallback;

public class GoogleAccountBindOrSwitchHelper extends R2BindOrSwitchHelper {

    public GoogleAccountBindOrSwitchHelper(String r2Uid,
                                           Activity act,
                                           R2APICallback<ResponseBindThirdPartyUidData> r2APICallback) {
        super( act, r2Uid, r2APICallback, null );
    }

    public GoogleAccountBindOrSwitchHelper(Activity act,
                                           R2APICallback<ResponseLoginData> r2APICallback) {
        super( act, null, null, r2APICallback );
    }


    @Override
    public void execute() {
        // try to get google account uid
        R2GoogleGamesApi.loginWithGoogleAccount(mAct, new GoogleGamesCallback<GoogleAccountInfo>() {
            @Override
            public void onSuccess(GoogleAccountInfo googleAccountInfo) {
                String thirdPartyUid = googleAccountInfo.getUid();
                // The else-if lets only one path run per sign-in. If neither callback is set, the
                // uid is dropped and nothing is reported.
                if ( null != mBindCallback ) {
                    bindThirdPartyUid(thirdPartyUid, "8");
                } else if ( null != mSwitchCallback ) {
                    switchWithThirdPartyUid(thirdPartyUid, "8");
                }
            }

            @Override
            public void onCancel() {
                if ( null != mBindCallback ) {
                    // Cancel and error end the same way, with the same code and message, and the
                    // GoogleGamesError detail is not passed on.
                    quitOnBindCompleted(-602, "get google games uid error", null);
                } else if ( null != mSwitchCallback ) {
                    quitOnSwitchCompleted(-602, "get google games uid error", null);
                }
            }

            @Override
            public void onError(GoogleGamesError e) {
                if ( null != mBindCallback ) {
                    quitOnBindCompleted(-602, "get google games uid error", null);
                } else if ( null != mSwitchCallback ) {
                    quitOnSwitchCompleted(-602, "get google games uid error", null);
                }
            }
        });
    }

    @Override
    public void logoutThirdParty() {
        R2Logger.i("logoutThirdParty() called");
        R2GoogleGamesApi.logoutGoogleAccount(mAct);
    }
}
