/*
 * Guest login built on R2NewLoginWithThirdPartyUidBindedHelper with the guest account type.
 * doThirdPartyLogin reads the stored temporary login id on a worker thread and queries which FB,
 * GP and TW uids it is linked to. If the query returns null, loginCallback gets an error with code
 * -404. If the query returns code "0" and any of those uids is non-empty, a refreshed temporary id
 * replaces the stored one. In every other case, including a non-"0" code, the original id goes to
 * onThirdPartyLoginFinished on the main thread.
 */
package com.evrania.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evrania.sdk.acct.AcctConstants;
import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.entity.R2Error;
import com.evrania.sdk.entity.response.ResponseLoginData;
import com.evrania.sdk.entity.response.ResponseQueryIdsRelationshipData;
import com.evrania.sdk.r2api.R2SDKAPI;
import com.evrania.sdk.r2api.util.R2APINewTempLoginUtil;

public class R2LoginWithGuestId extends R2NewLoginWithThirdPartyUidBindedHelper {

    public R2LoginWithGuestId(final Activity act,final R2Callback<ResponseLoginData> callback) {

        super(act, AcctConstants.ACCOUNT_TYPE_GUEST, callback);
    }

    @Override
    public void doThirdPartyLogin() {

        // Bound to the main looper, so the error and finish callbacks run on the main thread
        // whichever thread calls this method.
        final Handler handler = new Handler(Looper.getMainLooper());

        new Thread(new Runnable() {

            @Override
            public void run() {

                // Read on the worker thread together with the Sync query below, keeping both off
                // the main looper.
                String uid = R2APINewTempLoginUtil.getTempLoginId(R2LoginWithGuestId.this.mainActivity.getApplicationContext());

                ResponseQueryIdsRelationshipData queryIdsRelationshipData = R2SDKAPI.getInstance().queryR2UidByThirdPartyUidSync(uid,AcctConstants.ACCOUNT_TYPE_GUEST);

                // Only null counts as a failure here; a non-null reply with a non-"0" code falls
                // through to login with the unchanged id.
                if (queryIdsRelationshipData == null) {

                    R2Logger.e("failed to query the guest login id");

                    final R2Error err = new R2Error();

                    err.setCode("-404");

                    err.setDesc("network problems");

                    handler.post(new Runnable() {

                        @Override
                        public void run() {

                            if (R2LoginWithGuestId.this.loginCallback != null) {

                                R2LoginWithGuestId.this.loginCallback.onError(err);
                            }
                        }
                    });
                } else {

                    R2Logger.d("query successfully => ");

                    // Only a successful query can trigger a refresh; for example, code "0" with an
                    // empty FB uid, GP uid "g1" and an empty TW uid replaces uid with a refreshed
                    // id.
                    if ("0".equals(queryIdsRelationshipData.getCode())) {

                        final String fbUid = queryIdsRelationshipData.getFBUid();

                        final String gpUid = queryIdsRelationshipData.getGPUid();

                        String twUid = queryIdsRelationshipData.getTWUid();

                        R2Logger.d("[ fb uid = " + fbUid + ", gp uid = " + gpUid + " ], tw uid = " + twUid + " ]");

                        // 游客id已绑定第三方账号时，刷新游客id
                        if (!(TextUtils.isEmpty(gpUid)) || !(TextUtils.isEmpty(fbUid)) || !(TextUtils.isEmpty(twUid))) {

                            uid = R2APINewTempLoginUtil.getRefreshTempLoginId(R2LoginWithGuestId.this.mainActivity.getApplicationContext());
                        }
                    }

                    // Copied into a final local so the posted Runnable can capture it, since uid
                    // may be reassigned above.
                    final String guestId = uid;

                    handler.post(new Runnable() {

                        @Override
                        public void run() {

                            // Runs on the main thread; the helper receives either the stored or
                            // the refreshed temporary id.
                            R2LoginWithGuestId.this.onThirdPartyLoginFinished(guestId);
                        }
                    });
                }
            }

        }).start();
    }
}
