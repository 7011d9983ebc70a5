/*
 * Gets the Google Games user id through R2GoogleGamesApi.login and passes it to the base class as
 * third-party type "3", either to bind it or to switch to it. The constructor decides the mode:
 * one sets the bind callback with an r2 uid, and the other sets only the switch callback. A
 * cancelled or failed sign-in is reported as -602 on the active callback. logoutThirdParty signs
 * out of Google Games when the base class undoes a failed or cancelled server step.
 */
package com.evrania.sdk.r2api.helper;

import android.app.Activity;

import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.entity.response.ResponseBindThirdPartyUidData;
import com.evrania.sdk.entity.response.ResponseLoginData;
import com.evrania.sdk.google.games.R2GoogleGamesApi;
import com.evrania.sdk.google.games.callback.GoogleGamesCallback;
import com.evrania.sdk.google.games.entity.GoogleGamesError;
import com.evrania.sdk.google.games.entity.GoogleGamesUserInfo;
import com.evrania.sdk.r2api.callback.R2APICallback;

public class GoogleGamesBindOrSwitchHelper extends R2BindOrSwitchHelper {

    public GoogleGamesBindOrSwitchHelper(String r2Uid,
                                         Activity act,
                                         R2APICallback<ResponseBindThirdPartyUidData> r2APICallback) {
        super( act, r2Uid, r2APICallback, null );
    }

    public GoogleGamesBindOrSwitchHelper(Activity act,
                                         R2APICallback<ResponseLoginData> r2APICallback) {
        super( act, null, null, r2APICallback );
    }


    @Override
    public void execute() {
        // try to get google games uid
        R2GoogleGamesApi.login(mAct, new GoogleGamesCallback<GoogleGamesUserInfo>() {
            @Override
            public void onSuccess(GoogleGamesUserInfo googleGamesUserInfo) {
                String thirdPartyUid = googleGamesUserInfo.getUserId();
                // These are two separate ifs rather than an else-if chain. Each constructor sets
                // just one callback, so in practice only one of the two calls runs.
                if ( null != mBindCallback ) {
                    bindThirdPartyUid(thirdPartyUid, "3");
                }
                if ( null != mSwitchCallback ) {
                    switchWithThirdPartyUid(thirdPartyUid, "3");
                }
            }

            @Override
            public void onCancel() {
                // Cancel and error give the same -602 result with the same message, so callers
                // cannot tell them apart, and the GoogleGamesError detail is dropped.
                if ( null != mBindCallback ) {
                    quitOnBindCompleted(-602, "get google games uid error", null);
                }
                if ( null != mSwitchCallback ) {
                    quitOnSwitchCompleted(-602, "get google games uid error", null);
                }
            }

            @Override
            public void onError(GoogleGamesError e) {
                if ( null != mBindCallback ) {
                    quitOnBindCompleted(-602, "get google games uid error", null);
                }
                if ( null != mSwitchCallback ) {
                    quitOnSwitchCompleted(-602, "get google games uid error", null);
                }
            }
        });
    }

    @Override
    public void logoutThirdParty() {
        R2Logger.i("logoutThirdParty() called");
        R2GoogleGamesApi.logout(mAct);
    }
}
