/*
 * Links a third-party uid to an r2 account, or switches the session to the r2 account already tied
 * to that uid. A subclass's execute() gets the uid from its provider and calls bindThirdPartyUid
 * or switchWithThirdPartyUid. Each path ends in quitOnBindCompleted or quitOnSwitchCompleted,
 * which report only to the callback the constructor received. A switch first asks the server which
 * r2 uid the third-party uid maps to, then logs in with that uid and type, saving the new token
 * and login info on success. If that query fails with code "306" while enableCreateNewAccount is
 * true, a dialog asks the player before logging in. Most failures and cancels also call
 * logoutThirdParty.
 */
package com.evrania.sdk.r2api.helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.evrania.sdk.R2IdsRelationshipQuery;
import com.evrania.sdk.R2Login;
import com.evrania.sdk.R2ThirdPartyUidBind;
import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.LoginInfoUpdateUtil;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.R2NewLoginTokenUtil;
import com.evrania.sdk.config.R2RequestURL;
import com.evrania.sdk.entity.R2Error;
import com.evrania.sdk.entity.response.ResponseBindThirdPartyUidData;
import com.evrania.sdk.entity.response.ResponseLoginData;
import com.evrania.sdk.entity.response.ResponseQueryIdsRelationshipData;
import com.evrania.sdk.r2api.callback.R2APICallback;
import com.evrania.sdk.widget.LoginChoiceDialog;

public abstract class R2BindOrSwitchHelper {

    /**
     * Read only when the relationship query fails. Only while this is true does error code "306"
     * lead to the create-account dialog instead of an error result. It starts false, so callers
     * must turn it on to get the dialog.
     */
    public volatile Boolean enableCreateNewAccount = false;

    protected Activity mAct;
    /**
     * The subclass constructors set one of these two callbacks and leave the other null. Which one
     * is set decides whether the subclass's execute() binds or switches, and each quitOn method
     * reports only to its own callback.
     */
    protected R2APICallback<ResponseBindThirdPartyUidData> mBindCallback = null;
    protected R2APICallback<ResponseLoginData> mSwitchCallback = null;

    /**
     * Used only by the bind request, and stays null for a helper built for switching.
     */
    private String mR2Uid = null;

    /**
     * Kept so the dialog's own choice callbacks can close it. It is set back to null once the
     * player confirms or cancels.
     */
    private LoginChoiceDialog loginChoiceDialog;

    /**
     * cached the data of tryToCreateTheNewAccount function
     */
    private volatile String currentThirdPartyUid;
    /**
     * Both cached fields are set in tryToCreateTheNewAccount and read in the dialog's onConfirm.
     * showAccountSwitchDialog receives only the hint id, so it cannot get the uid and type any
     * other way.
     */
    private volatile String currentThirdPartyType;

    public R2BindOrSwitchHelper(Activity act,
                                String r2Uid,
                                R2APICallback<ResponseBindThirdPartyUidData> r2APICallback,
                                R2APICallback<ResponseLoginData> r2APICallbackSwitch) {
        this.mAct = act;
        // A null argument leaves its field at the null default, so a bind helper has no switch
        // callback and the reverse.
        if ( null != r2Uid ) {
            this.mR2Uid = r2Uid;
        }
        if ( null != r2APICallback ) {
            this.mBindCallback = r2APICallback;
        }
        if ( null != r2APICallbackSwitch ) {
            this.mSwitchCallback = r2APICallbackSwitch;
        }
    }

    /**
     * try to get third party uid
     */
    public abstract void execute();

    /**
     * according to third party uid call bind interface
     */
    public void bindThirdPartyUid(final String thirdPartyUid, final String thirdPartyType) {
        // On success this reports 200, "success" and the server data. On error or cancel it first
        // logs out of the provider, then reports either the parsed server code with its
        // description or -600.
        R2Logger.i("bindThirdPartyUid() called in the thread = "
                + Thread.currentThread().getId());
        // call r2 server bind this third party uid interface
        R2ThirdPartyUidBind r2ThirdPartyUidBind = new R2ThirdPartyUidBind(
                mAct.getApplicationContext(),
                mR2Uid,
                thirdPartyUid,
                thirdPartyType,
                new R2Callback<ResponseBindThirdPartyUidData>() {
                    @Override
                    public void onSuccess(ResponseBindThirdPartyUidData result) {
                        quitOnBindCompleted(200, "success", result);
                    }

                    @Override
                    public void onError(R2Error error) {
                        logoutThirdParty();

                        // parseErrorCode turns the server's code string into the result code, and
                        // falls back to -603 when the string is not a number.
                        quitOnBindCompleted(parseErrorCode(error),
                                            error.getDesc(),
                                            null);
                    }

                    @Override
                    public void onCancel() {
                        logoutThirdParty();

                        quitOnBindCompleted(-600,
                                "operation cancel",
                                null);
                    }
                });
        // The outcome is delivered only through the callback above, never as a return value of
        // this method.
        r2ThirdPartyUidBind.executeAsync();
    }

    /**
     * according to the third party uid call switch interface
     */
    public void switchWithThirdPartyUid(final String thirdPartyUid, final String thirdPartyType) {
        // Runs two server steps: a relationship query, then a login with the same uid and type if
        // the query names an r2 uid.
        R2Logger.i("switchWithThirdPartyUid() called in the thread = "
                + Thread.currentThread().getId());
        // 1. query the relationship of third party uid with r2 uid
        R2IdsRelationshipQuery r2IdsRelationshipQuery = new R2IdsRelationshipQuery(
                mAct.getApplicationContext(),
                thirdPartyUid,
                thirdPartyType,
                new R2Callback<ResponseQueryIdsRelationshipData>() {
                    // A success with a null result or an empty getR2Uid() ends with -603 and
                    // "unknown error". Unlike the other failures, this does not log out of the
                    // provider.
                    @Override
                    public void onSuccess(ResponseQueryIdsRelationshipData result) {
                        // r2 account found
                        if (null != result &&
                                !TextUtils.isEmpty(result.getR2Uid())) {
                            // 2. relogin
                            loginWithThirdPartyUid(
                                    thirdPartyUid,
                                    thirdPartyType,
                                    new R2Callback<ResponseLoginData>() {
                                        @Override
                                        public void onSuccess(ResponseLoginData responseLoginData) {
                                            // Print response data
                                            R2Logger.i("r2 uid = " + responseLoginData.getR2Uid());
                                            R2Logger.i("fb uid = " + responseLoginData.getFBUid());
                                            R2Logger.i("gp uid = " + responseLoginData.getGPUid());
                                            R2Logger.i("twitter uid = " + responseLoginData.getTwitterUid());
                                            R2Logger.i("bound r2 account = " + responseLoginData.getBoundR2Account());
                                            R2Logger.i("r2 username = " + responseLoginData.getR2UserName());
                                            R2Logger.i("r2 email account = " + responseLoginData.getR2EmailAccount());

                                            // The new token and the login info are stored before
                                            // the callback is told, so the caller already finds
                                            // them saved when it receives 200.
                                            R2Logger.i("Login Successfully,get the valid token " +
                                                    "and save or update it now");

                                            // update saved login token info
                                            R2NewLoginTokenUtil.saveOrUpdateLoginToken(
                                                    mAct.getApplicationContext(),
                                                    responseLoginData.getToken());

                                            // update saved login info
                                            LoginInfoUpdateUtil.update(mAct.getApplicationContext(),
                                                    responseLoginData);

                                            // The switch reports the full login data, not the
                                            // relationship query result.
                                            quitOnSwitchCompleted(200, "success", responseLoginData);
                                        }

                                        // A cancelled or failed login after a successful query
                                        // still logs out of the provider before reporting.
                                        @Override
                                        public void onCancel() {
                                            logoutThirdParty();

                                            quitOnSwitchCompleted(-600,
                                                    "operation cancel",
                                                    null);
                                        }

                                        @Override
                                        public void onError(R2Error error) {
                                            logoutThirdParty();

                                            quitOnSwitchCompleted(parseErrorCode(error),
                                                    error.getDesc(), null);
                                        }
                                    });
                        } else {
                            // can't find r2 account for the third party uid
                            quitOnSwitchCompleted(-603, "unknown error", null);
                        }
                    }

                    // The code is compared as the string "306", ignoring case. On a match with the
                    // flag on, the flow moves to the dialog: no result is reported yet and no
                    // logout happens. Any other code, or the flag off, logs out and reports
                    // parseErrorCode with the error description.
                    @Override
                    public void onError(R2Error error) {
                        // offer to create a new account for the third party uid when enabled
                        if ( enableCreateNewAccount && "306".equalsIgnoreCase(error.getCode()) ) {
                            tryToCreateTheNewAccount( thirdPartyUid, thirdPartyType );
                        } else {
                            logoutThirdParty();
                            quitOnSwitchCompleted(parseErrorCode(error),
                                    error.getDesc(), null);
                        }
                    }

                    @Override
                    public void onCancel() {
                        logoutThirdParty();

                        quitOnSwitchCompleted(-600,
                                "operation cancel",
                                null);
                    }
                });
        // Both steps run from callbacks, so this method returns before the switch result exists.
        r2IdsRelationshipQuery.executeAsync();
    }

    /**
     * try to create a new r2 account and relogin it
     */
    private void tryToCreateTheNewAccount(final String thirdPartyUid, final String thirdPartyType) {
        // Cached for the dialog's confirm handler, which is built in another method and reads
        // these later.
        currentThirdPartyUid = thirdPartyUid;
        currentThirdPartyType = thirdPartyType;

        // Any type other than "2", "3", "6" and "8" matches no branch. Then no dialog is shown,
        // the switch callback is never called, and the provider stays logged in.
        if ( "2".equalsIgnoreCase(thirdPartyType)) { // facebook
            switchFacebook();
        } else if ( "3".equalsIgnoreCase(thirdPartyType)) { // google games
            switchGoogle();
        } else if ( "8".equalsIgnoreCase(thirdPartyType)) { // google account
            switchGoogle();
        } else if ( "6".equalsIgnoreCase(thirdPartyType)) { // twitter
            switchTwitter();
        }
    }

    //switch FB dialog
    private void switchFacebook() {
        // Each provider branch differs only in the resource name of the hint text; the Google
        // account and Google Games types share one hint.
        showAccountSwitchDialog(
                getStringId(mAct.getBaseContext(),"r2_as_dialog_create_fb_account_hint"));
    }

    //switch google dialog
    private void switchGoogle() {
        showAccountSwitchDialog(
                getStringId( mAct.getBaseContext(),"r2_as_dialog_create_account_hint" ));
    }

    //switch twitter dialog
    private void switchTwitter() {
        showAccountSwitchDialog(
                getStringId( mAct.getBaseContext(),"r2_as_dialog_create_twitter_account_hint" ))
        ;
    }

    /**
     * Looks the string up by name in the app's own package. Resources.getIdentifier returns 0 when
     * no string of that name exists, and getString(0) in showAccountSwitchDialog then throws
     * Resources.NotFoundException.
     */
    private int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    /**
     * show tips to tell players to create a new account
     * while no r2 account is bound with the currently signed-in third party account.
     */
    private void showAccountSwitchDialog(int hintResId) {
        R2Logger.i("showAccountSwitchDialog called ");
        // The hint is resolved through the application context's resources, and the Activity is
        // used only to build the dialog.
        String hint = mAct.getApplicationContext().getResources().getString(hintResId);

        loginChoiceDialog = new LoginChoiceDialog(this.mAct, new String[]{hint});
        loginChoiceDialog.setOnChoiceListener(new LoginChoiceDialog.OnChoiceListener() {
            @Override
            public void onConfirm() {
                // Closes the dialog and drops the reference before logging in with the cached uid
                // and type.
                if (loginChoiceDialog != null) {
                    loginChoiceDialog.cancel();
                    loginChoiceDialog = null;
                }
                R2Logger.i("showAccountSwitchDialog.onConfirm() called ");
                // Login handling matches the relogin in switchWithThirdPartyUid. Success saves the
                // token and info and reports 200. Cancel or error logs out and reports -600 or the
                // parsed code.
                loginWithThirdPartyUid(
                        currentThirdPartyUid,
                        currentThirdPartyType,
                        new R2Callback<ResponseLoginData>() {
                            @Override
                            public void onSuccess(ResponseLoginData responseLoginData) {
                                // Print response data
                                R2Logger.i("r2 uid = " + responseLoginData.getR2Uid());
                                R2Logger.i("fb uid = " + responseLoginData.getFBUid());
                                R2Logger.i("gp uid = " + responseLoginData.getGPUid());
                                R2Logger.i("twitter uid = " + responseLoginData.getTwitterUid());
                                R2Logger.i("bound r2 account = " + responseLoginData.getBoundR2Account());
                                R2Logger.i("r2 username = " + responseLoginData.getR2UserName());
                                R2Logger.i("r2 email account = " + responseLoginData.getR2EmailAccount());

                                R2Logger.i("Login Successfully,get the valid token " +
                                        "and save or update it now");

                                // update saved login token info
                                R2NewLoginTokenUtil.saveOrUpdateLoginToken(
                                        mAct.getApplicationContext(),
                                        responseLoginData.getToken());

                                // update saved login info
                                LoginInfoUpdateUtil.update(mAct.getApplicationContext(),
                                        responseLoginData);

                                quitOnSwitchCompleted(200, "success", responseLoginData);
                            }

                            @Override
                            public void onCancel() {
                                logoutThirdParty();

                                quitOnSwitchCompleted(-600,
                                        "operation cancel",
                                        null);
                            }

                            @Override
                            public void onError(R2Error error) {
                                logoutThirdParty();

                                quitOnSwitchCompleted(parseErrorCode(error),
                                        error.getDesc(), null);
                            }
                        });
            }

            @Override
            public void onCancel() {
                if (loginChoiceDialog != null) {
                    loginChoiceDialog.cancel();
                    loginChoiceDialog = null;
                }
                R2Logger.i("showAccountSwitchDialog.onCancel() called ");
                R2Logger.e("the player refuses to create a new game account");
                // Declining the dialog logs out of the provider and ends the switch with -600.
                logoutThirdParty();

                quitOnSwitchCompleted(-600, "operation cancel", null);
            }
        });
        loginChoiceDialog.show();
    }

    /**
     * logout of the third party account currently logged in
     */
    public abstract void logoutThirdParty();

    /**
     * according to the third party uid call login interface
     */
    private void loginWithThirdPartyUid(String thirdPartyUid,
                                        String thirdPartyType,
                                        R2Callback<ResponseLoginData> r2Callback){
        // r2Callback gets the login result. The request URL comes from R2RequestURL.LOGIN for this
        // context, and it is set before the async call starts.
        R2Logger.i("loginWithThirdPartyUid() called in the thread = "
                + Thread.currentThread().getId());
        // call r2 server login interface
        R2Login r2Login = new R2Login(mAct.getApplicationContext(), r2Callback);
        r2Login.initThirdPartyUidLoginData(thirdPartyUid, thirdPartyType);
        r2Login.setRequestUrl(R2RequestURL.LOGIN.getUrl(mAct.getApplicationContext()));
        r2Login.executeAsync();
    }

    /**
     * callback bind results
     */
    protected void quitOnBindCompleted(int code, String msg, ResponseBindThirdPartyUidData bindData) {
        // With no bind callback set, the result is dropped silently, so the shared failure paths
        // may call this in either mode.
        if (null != mBindCallback) {
            mBindCallback.onCompleted(code, msg, bindData);
        }
    }

    /**
     * callback switch results
     */
    protected void quitOnSwitchCompleted(int code, String msg, ResponseLoginData switchData) {
        // Same rule as quitOnBindCompleted: it reports only when the switch callback was given,
        // otherwise the result is dropped.
        if (null != mSwitchCallback) {
            mSwitchCallback.onCompleted(code, msg, switchData);
        }
    }

    /**
     * Turns the server's code string into an int, for example "306" gives 306. A code that does
     * not parse, such as null or "abc", makes Integer.parseInt throw, and the default -603 is
     * kept.
     */
    public int parseErrorCode(R2Error error) {
        int errorCode = -603;
        String errCodeStr = error.getCode();
        try {
            errorCode = Integer.parseInt(errCodeStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return errorCode;
    }
}
