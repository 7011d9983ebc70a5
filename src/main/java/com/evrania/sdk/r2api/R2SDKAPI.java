package com.evrania.sdk.r2api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.evrania.sdk.R2GameAccountLogin;
import com.evrania.sdk.R2GameInit;
import com.evrania.sdk.R2GameRoleListRequest;
import com.evrania.sdk.R2IdsRelationshipQuery;
import com.evrania.sdk.R2LoginWithFacebookId;
import com.evrania.sdk.R2LoginWithGoogleAccountId;
import com.evrania.sdk.R2LoginWithGoogleGamesId;
import com.evrania.sdk.R2LoginWithGuestId;
import com.evrania.sdk.R2LoginWithNewTemp;
import com.evrania.sdk.R2LoginWithOnlyToken;
import com.evrania.sdk.R2PermissionRequestActivity;
import com.evrania.sdk.R2ThirdPartyUidUnbind;
import com.evrania.sdk.RTApiRequest;
import com.evrania.sdk.acct.AccountLoginDialog;
import com.evrania.sdk.acct.AccountManageDialog;
import com.evrania.sdk.acct.AcctCallback;
import com.evrania.sdk.acct.AcctUserTermsDialog;
import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.callbacks.R2RequestPermissionCallback;
import com.evrania.sdk.common.utils.DeviceActivationHelper;
import com.evrania.sdk.common.utils.KeystoreUtil;
import com.evrania.sdk.common.utils.MetadataHelper;
import com.evrania.sdk.common.utils.NickNameUtils;
import com.evrania.sdk.common.utils.R2Checker;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.R2LoginTokenUtil;
import com.evrania.sdk.common.utils.R2NewLoginTokenUtil;
import com.evrania.sdk.common.utils.ResourceIdUtil;
import com.evrania.sdk.common.utils.SharedPreferenceUtil;
import com.evrania.sdk.config.R2RequestURL;
import com.evrania.sdk.entity.R2Error;
import com.evrania.sdk.entity.R2OrderInfo;
import com.evrania.sdk.entity.response.ResponseBaseData;
import com.evrania.sdk.entity.response.ResponseBindThirdPartyUidData;
import com.evrania.sdk.entity.response.ResponseGameLoginData;
import com.evrania.sdk.entity.response.ResponseInitData;
import com.evrania.sdk.entity.response.ResponseLoginData;
import com.evrania.sdk.entity.response.ResponseQueryIdsRelationshipData;
import com.evrania.sdk.entity.response.ResponseRoleListData;
import com.evrania.sdk.entity.response.ResponseUnbindThirdPartyUidData;
import com.evrania.sdk.facebook.R2FacebookApi;
import com.evrania.sdk.facebook.callbacks.FbICallback;
import com.evrania.sdk.facebook.entity.FbFriendInGame;
import com.evrania.sdk.google.games.R2GoogleGamesApi;
import com.evrania.sdk.google.iab.IabResubmitOrderHelper;
import com.evrania.sdk.google.iab.R2GoogleIabApi;
import com.evrania.sdk.google.iab.callbacks.GoogleIabCallback;
import com.evrania.sdk.google.iab.entity.GoogleIabProduct;
import com.evrania.sdk.google.iab.entity.GoogleIabResult;
import com.evrania.sdk.invite.InviteApi;
import com.evrania.sdk.r2api.ad.R2AdCallback;
import com.evrania.sdk.r2api.ad.R2AdImageDialog;
import com.evrania.sdk.r2api.callback.R2APICallback;
import com.evrania.sdk.r2api.helper.FacebookBindOrSwitchHelper;
import com.evrania.sdk.r2api.helper.GoogleAccountBindOrSwitchHelper;
import com.evrania.sdk.r2api.helper.GoogleGamesBindOrSwitchHelper;
import com.evrania.sdk.r2api.login.R2TempLogin;
import com.evrania.sdk.tpp.R2WebActivity;
import com.evrania.sdk.tpp.TppApi;
import com.evrania.sdk.twitter.R2Twitter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton entry point of the SDK. initApp() must be called with the Application before the
 * methods that read the stored application context. Most methods forward to feature classes, and
 * argument checks log and return without invoking the callback.
 */
public class R2SDKAPI {

    /**
     * Must stay volatile for the double-checked locking in getInstance(). Without it, another
     * thread could see a non-null reference to an instance that has not finished construction.
     */
    private static volatile R2SDKAPI instance;
    /**
     * the context of application , acquired on initApp()
     */
    private static Application mAppContext;

    private Activity gameAct;
    private R2APICallback<ResponseLoginData> loginCallback;
    private AccountManageDialog acctManageDialog;
    public static final int BOUND_SUCCESS = 1;
    public static final int RESPONSE_OK = 200;
    public static final int SWITCH_TO_NEW_ACCOUNT = 2;
    public static final int SWITCH_TO_OLD_ACCOUNT = 3;

    /**
     * The lock is taken only while instance is still null. The second null check inside the block
     * stops two threads that both passed the first check from each creating an instance.
     */
    public static R2SDKAPI getInstance() {
        if (instance == null) {
            synchronized (R2SDKAPI.class) {
                if (instance == null)
                    instance = new R2SDKAPI();
            }
        }
        return instance;
    }


    private R2SDKAPI() {
        R2Logger.i("RNSDK instance created");
    }


    public void initApp(Application app) {
        // Saved before the other start-up steps. Those steps and later SDK calls can then use the
        // application context.
        mAppContext = app;
        KeystoreUtil.getKeyHashes(app);
        KeystoreUtil.getSHA1Print(mAppContext);
        DeviceActivationHelper.getInstance().sendActivationFlagToSdkServerIfHasNotYet(mAppContext);
        R2GoogleIabApi.init(mAppContext);
        R2FacebookApi.doFbInit(app);
    }


    /**
     * R2 Login UI
     */
    public void loginWithUI(Activity act, R2APICallback<ResponseLoginData> loginCallback) {
        // The activity and callback are kept in singleton fields. They stay referenced until a
        // later login call replaces them.
        gameAct = act;
        this.loginCallback = loginCallback;
        String gameId = MetadataHelper.getGameId(act);
        if ("10008".equals(gameId)) {
            launchLoginUI(gameAct, this.loginCallback);
        } else {
            launchLoginUI(gameAct, this.loginCallback);
        }
    }

    /**
     * show user term dialog
     *
     * @param act
     * @param callback
     */
    public void launchUserTermsUI(Activity act, AcctCallback callback) {
        AcctUserTermsDialog dialog = new AcctUserTermsDialog(act, callback);
        dialog.open();
    }

    /**
     * show login dialog
     *
     * @param act
     * @param loginCallback
     */
    public void launchLoginUI(Activity act, R2APICallback<ResponseLoginData> loginCallback) {
        // Overwrites the fields set by loginWithUI(), so the most recent caller's activity and
        // callback are the ones held.
        gameAct = act;
        this.loginCallback = loginCallback;
        AccountLoginDialog loginDialog = new AccountLoginDialog(gameAct, this.loginCallback);
        loginDialog.open();
    }

    /**
     * R2 Account Dialog
     *
     * @param act
     * @param acctCallBack
     */
    public void launchAccountManagementUI(Activity act, AcctCallback acctCallBack) {
        /**
         * Open R2 Account Management Dialog
         */
        acctManageDialog = new AccountManageDialog(act, acctCallBack);
        // Each call replaces the held dialog reference. Earlier dialogs are not closed here.
        acctManageDialog.open();
    }


    /**
     * R2 Login without UI
     */
    public void login(Activity act, R2APICallback<ResponseLoginData> loginCallback) {
        R2Logger.d("R2SDKAPI login() is called in the thread : " + Thread.currentThread().getId());
        // Null arguments are only logged, and the callback is never invoked.
        if ((null != act) && (null != loginCallback)) {
            R2TempLogin r2TempLogin = new R2TempLogin(act, loginCallback);
            r2TempLogin.doLogin();
        } else {
            R2Logger.e("null arguments");
        }
    }

    /**
     * R2 logout.
     */
    public void logout(Activity act) {
        R2Logger.d("R2SDKAPI.logout(...) called in the thread : " + Thread.currentThread().getId());
        // A null activity logs and returns before any logout step runs, so the token is left in
        // place.
        if (null == act) {
            R2Logger.e("argument must not be null");
            return;
        }
        // The R2 login token is deleted first, so the local session ends even if a third-party
        // logout below fails.
        R2NewLoginTokenUtil.deleteLoginToken(act.getBaseContext());


        if (R2FacebookApi.isLogin()) {
            R2FacebookApi.logout();
        }
        // Both the Google Games session and the Google account are logged out, but only when a
        // Google Games login is present.
        if (R2GoogleGamesApi.hasLoggedIn(act)) {
            R2GoogleGamesApi.logout(act);
            R2GoogleGamesApi.logoutGoogleAccount(act);
        }
    }

    /**
     * R2 Bind Google Games
     *
     * @param act
     * @param r2Uid
     * @param bindCallback
     */
    public void bindGoogleGames(Activity act, final String r2Uid, R2APICallback<ResponseBindThirdPartyUidData> bindCallback) {
        R2Logger.d("R2SDKAPI bindGoogleGames() is called in the thread : " + Thread.currentThread().getId());
        // Requires a non-null activity and callback and a non-empty r2Uid. Otherwise the call only
        // logs, and the callback is never invoked.
        if ((null != act) && (!TextUtils.isEmpty(r2Uid)) && (null != bindCallback)) {
            // Any existing Google Games session is ended before the bind helper runs.
            // bindGoogleAccount() does not do this.
            R2GoogleGamesApi.logout(act);
            GoogleGamesBindOrSwitchHelper gpgsBindHelper = new GoogleGamesBindOrSwitchHelper(r2Uid, act, bindCallback);
            gpgsBindHelper.execute();
        } else {
            R2Logger.e("arguments must not be null");
        }

    }

    /**
     * R2 Bind Google Account
     *
     * @param act
     * @param r2Uid
     * @param bindCallback
     */
    public void bindGoogleAccount(Activity act, final String r2Uid, R2APICallback<ResponseBindThirdPartyUidData> bindCallback) {
        R2Logger.d("R2SDKAPI.bindGoogleAccount() is called in the thread : " + Thread.currentThread().getId());
        // Unlike bindGoogleGames(), the existing Google sign-in is left as is before the helper
        // runs.
        if ((null != act) && (!TextUtils.isEmpty(r2Uid)) && (null != bindCallback)) {
            GoogleAccountBindOrSwitchHelper accountBindHelper = new GoogleAccountBindOrSwitchHelper(r2Uid, act, bindCallback);
            accountBindHelper.execute();
        } else {
            R2Logger.e("arguments must not be null");
        }
    }

    /**
     * logout google account only
     *
     * @param act
     */
    public void logoutGoogleAccount(Activity act) {
        R2Logger.d("R2SDKAPI.logoutGoogleAccount is called in the thread : " + Thread.currentThread().getId());
        R2GoogleGamesApi.logoutGoogleAccount(act);
    }

    /**
     * R2 Bind Facebook
     *
     * @param act
     * @param r2Uid
     * @param bindCallback
     */
    public void bindFacebook(Activity act, String r2Uid, R2APICallback<ResponseBindThirdPartyUidData> bindCallback) {
        R2Logger.d("R2SDKAPI bindFacebook() is called in the thread : " + Thread.currentThread().getId());
        // Null activity or callback, or an empty r2Uid, only logs. The bind helper is not created.
        if ((null != act) && (!TextUtils.isEmpty(r2Uid)) && (null != bindCallback)) {
            FacebookBindOrSwitchHelper fbBindHelper = new FacebookBindOrSwitchHelper(r2Uid, act, bindCallback);
            fbBindHelper.execute();
        } else {
            R2Logger.e("arguments must not be null");
        }

    }

    /**
     * Logout Facebook account only
     *
     */
    public void logoutFacebookAccount() {
        R2Logger.d("R2SDKAPI.logoutFacebookAccount is called in the thread : " + Thread.currentThread().getId());
        R2FacebookApi.logout();
    }

    /**
     * Show Ad image
     *
     * @param act
     * @param callback
     */
    public void showAdImage(Activity act, R2AdCallback callback) {
        R2Logger.d("R2SDKAPI showAdImage() is called in the thread : " + Thread.currentThread().getId());
        // A null activity or callback logs and returns, so no ad dialog is shown.
        if ((null != act) && (null != callback)) {
            R2AdImageDialog.showWithCallback(act, callback);
        } else {
            R2Logger.e("arguments must not be null");
        }
    }

    /**
     * Show invite UI
     *
     * @param context
     * @param serverid
     * @param roleid
     * @param rolename
     */
    public void share(Context context, String serverid, String roleid, String rolename, String icon, R2APICallback<Void> callback) {
        R2Logger.d("serverid: " + serverid + ", roleid: " + roleid + ", rolename: " + rolename + ", icon: " + icon);
        InviteApi.share(context, serverid, roleid, rolename, icon, callback);
    }

    /**
     * Reporting invite state
     *
     * @param context
     * @param serverid
     * @param roleid
     * @param rolename
     */
    public void reportInvitation(Context context, String serverid, String roleid, String rolename) {
        R2Logger.d("serverid: " + serverid + ", roleid: " + roleid + ", rolename: " + rolename);
        InviteApi.reportInvitation(context, serverid, roleid, rolename);
    }

    /**
     * Vietnam local pay in a web page.
     *
     * @param context   Activity used to start the pay page
     * @param url       Url to be loaded
     * @param orderInfo Pay parameters
     */
    public void vietnamPay(Activity context, String url, R2OrderInfo orderInfo, R2Callback<String> callback) {
        // The caller's activity is not used to start the page; only its application context is
        // passed on. A null context throws NullPointerException.
        R2WebActivity.start(context.getApplicationContext(), url, orderInfo, callback);
    }

    /**
     * Obtain Application
     */
    public Context getApplication() {
        // Before initApp() this only logs and returns null. It does not throw.
        if (mAppContext == null) {
            R2Logger.e("please complete sdk_plugin  initialization first");
        }
        return mAppContext;
    }

    /**
     * Get control to id
     *
     * @param resId
     * @return
     */
    public int getViewId(String resId) {
        // Passes null to ResourceIdUtil if initApp() has not run.
        return ResourceIdUtil.getId(mAppContext, resId);
    }

    public String getString(String key) {
        // Throws NullPointerException before initApp(). It throws Resources.NotFoundException when
        // the key resolves to an id that is not a string resource.
        return mAppContext.getResources().getString(ResourceIdUtil.getStringId(mAppContext, key));
    }


    /**
     * check if there has been a token record
     *
     * @param context
     *
     * @return if token exists, return true
     */
    public boolean isTokenExists(Context context) {
        R2Logger.i("R2SDK.isTokenExists(...) called");
        String token = R2LoginTokenUtil.getLoginToken(context);
        // A null token and an empty token both count as no token.
        return !TextUtils.isEmpty(token);
    }

    /**
     * Login with token. If  the token has expired, the corresponding callback of
     * r2LoginCallback would be invoked.
     *
     * @param act
     * @param r2LoginCallback
     */
    public void loginWithToken(Activity act, R2Callback<ResponseLoginData> r2LoginCallback) {
        R2Logger.e("R2SDK.loginWithToken(...) called in the thread = " + Thread.currentThread().getId());
        R2LoginWithOnlyToken apiRequest = new R2LoginWithOnlyToken(act, r2LoginCallback);
        apiRequest.doLogin();
    }

    /**
     * Login with Facebook uid. It is assume that User is already Logined with Facebook before
     * call this api. If the uid has expired, the corresponding callback of
     * r2LoginCallback would be invoked.
     *
     * @param act
     * @param r2LoginCallback
     */
    public void loginWithFacebookUid(Activity act, R2Callback<ResponseLoginData> r2LoginCallback) {
        R2Logger.i("R2SDK.loginWithFacebookUid(...) called in the thread = " + Thread.currentThread().getId());
        R2LoginWithFacebookId apiRequest = new R2LoginWithFacebookId(act, r2LoginCallback);
        apiRequest.doLogin();
    }

    /**
     * Login with Google games uid. It is assume that User is already Logined with Google games before
     * call this api. If the uid has expired, the corresponding callback of
     * r2LoginCallback would be invoked.
     *
     * @param act
     * @param r2LoginCallback
     */
    public void loginWithGoogleGamesUid(Activity act, R2Callback<ResponseLoginData> r2LoginCallback) {
        R2Logger.i("R2SDK.loginWithGoogleGamesUid(...) called in the thread = " + Thread.currentThread().getId());
        R2LoginWithGoogleGamesId apiRequest = new R2LoginWithGoogleGamesId(act, r2LoginCallback);
        apiRequest.doLogin();
    }

    /**
     * Login with Google uid. It is assume that User is already login with Google before
     * call this api. If the uid has expired, the corresponding callback of
     * r2LoginCallback would be invoked.
     *
     * @param act
     * @param r2LoginCallback
     */
    public void loginWithGoogleAccountUid(Activity act, R2Callback<ResponseLoginData> r2LoginCallback) {
        R2Logger.i("R2SDK.loginWithGoogleAccountUid(...) called in the thread = " + Thread.currentThread().getId());
        R2LoginWithGoogleAccountId apiRequest = new R2LoginWithGoogleAccountId(act, r2LoginCallback);
        apiRequest.doLogin();
    }

    /**
     * Game Init Informate
     *
     * @param context
     */
    public void gameInitInformate(final Context context) {
        R2Logger.i("R2SDK.gameInitInformate(...) called in the thread = " + Thread.currentThread().getId());
        R2GameInit r2GameInit = new R2GameInit(context, new R2Callback<ResponseInitData>() {
            @Override
            public void onSuccess(ResponseInitData responseInitData) {
                try {
                    // Missing keys fall back to defaults: is_chat 0, buoy_url "" and sign_key "".
                    // Malformed JSON throws before any put, so all three stored values keep
                    // whatever they held before.
                    JSONObject jsonObject = new JSONObject(responseInitData.getDatas());
                    int is_chat = jsonObject.optInt("is_chat", 0);
                    String buoy_url = jsonObject.optString("buoy_url", "");
                    String signKey = jsonObject.optString("sign_key", "");
                    SharedPreferenceUtil.putBuoyUrl(context, buoy_url);
                    SharedPreferenceUtil.putIsChat(context, is_chat);
                    SharedPreferenceUtil.putSignKey(context, signKey);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Errors and cancellation are ignored, so earlier stored init values remain in use.
            @Override
            public void onError(R2Error error) {

            }

            @Override
            public void onCancel() {

            }
        });
        // The request URL must be set before executeAsync(), because the request carries no URL of
        // its own here.
        r2GameInit.setRequestUrl(R2RequestURL.GAME_INIT.getUrl(context));
        r2GameInit.executeAsync();
    }

    /**
     * Game role account login
     *
     * @param context
     * @param r2Uid
     * @param roleId
     * @param roleName
     * @param roleLevel
     * @param serverId
     * @param ext
     * @param newCreatedRole : true if new role is created, false otherwise
     * @param callback
     */
    public void gameRoleAccountLogin(final Context context, String r2Uid, String roleId, String roleName, String roleLevel, String serverId, String ext, boolean newCreatedRole,
                                     R2Callback<ResponseGameLoginData> callback) {
        R2Logger.i("R2SDK.gameRoleAccountLogin(...) called in the thread = " + Thread.currentThread().getId());

        // Role id and server id are stored before any request is made. They stay stored even if
        // both requests later fail.
        SharedPreferenceUtil.putRoleId(context, roleId);
        SharedPreferenceUtil.putServerId(context, serverId);

        // With newCreatedRole true, two asynchronous requests are sent, create-role and then
        // login. Both share the same callback, so it can be invoked once per request. Nothing here
        // waits for the create-role request to finish before the login request is sent.
        if (newCreatedRole) {
            R2Logger.i("the game role is just created...");
            // report role creation first, then the login below is sent as well
            R2GameAccountLogin r2GameAccountLogin = new R2GameAccountLogin(context, callback);
            r2GameAccountLogin.setR2Uid(r2Uid);
            r2GameAccountLogin.initGameLoginData(roleId, roleName, roleLevel, serverId, ext);
            // Same role data as the login request below; only the URL differs.
            r2GameAccountLogin.setRequestUrl(R2RequestURL.GAME_CREATE_ROLE.getUrl(context));
            r2GameAccountLogin.executeAsync();
        }

        R2GameAccountLogin r2GameAccountLogin = new R2GameAccountLogin(context, callback);
        r2GameAccountLogin.setR2Uid(r2Uid);
        r2GameAccountLogin.initGameLoginData(roleId, roleName, roleLevel, serverId, ext);
        r2GameAccountLogin.setRequestUrl(R2RequestURL.GAME_LOGIN.getUrl(context));
        r2GameAccountLogin.executeAsync();
    }


    /**
     * Get Game role list
     *
     * @param context
     * @param r2Uid
     * @param callback
     */
    public void getGameRoleList(final Context context, String r2Uid,
                                R2Callback<ResponseRoleListData> callback) {
        R2Logger.i("R2SDK.getGameRoleList(...) called...");
        R2GameRoleListRequest r2GameRoleList = new R2GameRoleListRequest(context, callback);
        r2GameRoleList.setR2Uid(r2Uid);
        r2GameRoleList.executeAsync();
    }


    /**
     * Gift Code
     *
     * @param context
     * @param callback
     */
    public void consumeGiftCode(final Context context, String serverId, String roleId, String code,
                                R2Callback<ResponseBaseData> callback) {
        R2Logger.e("R2SDK.consumeGiftCode(...) called in the thread = " + Thread.currentThread().getId());

        // Values are stored as given. Null arguments are not filtered out.
        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("serverId", serverId);
        postData.put("roleId", roleId);
        postData.put("code", code);

        RTApiRequest request = new RTApiRequest(context, "enplatCode", "sendPackageCode", postData);
        request.executeAsyncWithCallback(callback);
    }

    /**
     * Google Play pre-registration bonus
     *
     * @param context
     * @param uid
     * @param roleId
     * @param serverId
     * @param googlePreRegGoodsId
     * @param extData
     */
    public void googlePreRegistrationBonus(final Context context, String uid, String roleId, String serverId, String googlePreRegGoodsId, String extData) {
        // initData() must run before start(). Both calls go through getInstance(context), so they
        // act on whatever instance that returns.
        IabResubmitOrderHelper.getInstance(context).initData(uid, roleId, serverId, googlePreRegGoodsId, extData);
        IabResubmitOrderHelper.getInstance(context).start();
    }


    /**
     * Report some bad behaviors of certain player
     *
     * @param context
     * @param serverId
     * @param roleId
     * @param roleName
     * @param type            report type
     * @param reportRid
     * @param reportRoleId
     * @param content
     * @param recordType
     * @param callback
     */
    public void reportPlayer(final Context context, String serverId, String roleId, String roleName,
                             String type, String reportRid, String reportRoleId,
                             String content, String recordType,
                             R2Callback<ResponseBaseData> callback) {
        R2Logger.e("R2SDK.reportPlayer(...) called in the thread = " + Thread.currentThread().getId());

        // Post fields are added one by one, and null values are passed through unchanged.
        RTApiRequest request = new RTApiRequest(context, "enplatReport", "report");
        request.addPostData("serverId", serverId);
        request.addPostData("roleId", roleId);
        request.addPostData("roleName", roleName);
        request.addPostData("type", type);

        request.addPostData("reportRid", reportRid);
        request.addPostData("reportRoleId", reportRoleId);
        request.addPostData("content", content);
        request.addPostData("recordType", recordType);

        request.executeAsyncWithCallback(callback);
    }


    /**
     * Unbind third-party user id to server
     *
     * @param context
     * @param thirdPartyType
     * @param r2Uid
     * @param thirdPartyCallback
     */
    public void unbindThirdPartyUid(Context context, String r2Uid, String thirdPartyType,
                                    R2Callback<ResponseUnbindThirdPartyUidData> thirdPartyCallback) {
        R2Logger.i("R2SDK.unbindThirdPartyUid(...) called in the thread = " + Thread.currentThread().getId());
        // A null callback or an empty uid or type logs and returns without invoking the callback.
        // The context is not checked.
        if ((null == thirdPartyCallback) || TextUtils.isEmpty(r2Uid) || TextUtils.isEmpty(thirdPartyType)) {
            R2Logger.e("error: the api is called with null arguments");
            return;
        }
        R2ThirdPartyUidUnbind req = new R2ThirdPartyUidUnbind(context, r2Uid, thirdPartyType, thirdPartyCallback);
        req.executeAsync();
    }


    /**
     * users login to r2 client with the new third party account
     *
     * @param act
     * @param newThirdPartyType
     * @param callback
     */
    public void loginWithNewThirdPartyUid(Activity act, String newThirdPartyType, R2Callback<ResponseLoginData> callback) {
        R2Logger.e("R2SDK.loginWithNewThirdPartyUid() called, thread = " + Thread.currentThread().getId());
        R2Logger.e("thirdPartyType = " + newThirdPartyType);

        // "3" goes to Google Games login, "2" to Facebook login and "5" to guest login. Any other
        // value, including null, does nothing, and the callback is never invoked.
        if ("3".equals(newThirdPartyType)) {
            this.loginWithGoogleGamesUid(act, callback);
        } else if ("2".equals(newThirdPartyType)) {
            this.loginWithFacebookUid(act, callback);
        } else if ("5".equals(newThirdPartyType)) {
            R2LoginWithGuestId loginWithGuestId = new R2LoginWithGuestId(act, callback);
            loginWithGuestId.doLogin();
        }

    }


    /**
     * R2 SDK dynamical permission request
     *
     * @param permissions the required permissions
     * @param requestCallback a callback for system permission requested result
     */
    public void requestPermission(Activity act, String[] permissions, String requestReason,
                                  R2RequestPermissionCallback requestCallback) {
        R2Logger.e("requestPermission() -- permissions = " + permissions + ", called in the thread = " + Thread.currentThread().getId());
        R2PermissionRequestActivity.launchActivity(act, permissions, requestReason, requestCallback);
    }



    /**
     * start to rate package in Google play
     *
     * @param act     the application Activity object
     * @param pkgName game package name
     */
    public void rateAppInGooglePlay(Activity act, String pkgName) {
        // A null activity or an empty package name logs and returns without opening anything.
        if ((null == act) || (TextUtils.isEmpty(pkgName))) {
            R2Logger.e("failed to rate,invalid arguments");
            return;
        }

        R2Logger.d("start to rate => " + pkgName);
        try {
            String marketUrl = "market://details?id=" + pkgName;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
            // Restricts the intent to the Play Store app. If that app is missing, startActivity
            // throws ActivityNotFoundException and the catch below falls back to the web URL.
            intent.setPackage("com.android.vending");
            // NO_HISTORY keeps the store page off the back stack once the user leaves it.
            // MULTIPLE_TASK together with NEW_DOCUMENT opens it as a separate task instead of
            // inside the game's task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            act.startActivity(intent);
        } catch (Exception e) {
            R2Logger.e("rating exception e1 => " + e.getLocalizedMessage());
            e.printStackTrace();

            try {
                // The https form can be handled by any app registered for web links, such as a
                // browser.
                String marketUrl = "https://play.google.com/store/apps/details?id=" + pkgName;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
                // if it is not installed, then this intent will be deal with this web page
                act.startActivity(intent);
            } catch (Exception e2) {
                // If the fallback also fails, the error is only logged, and the caller gets no
                // signal.
                R2Logger.e("rating exception e2 => " + e2.getLocalizedMessage());
                e2.printStackTrace();
            }
        }
    }


    /**
     * get Facebook user nick name
     *
     * @param context
     * @param fbUid
     * @return
     */
    public String getFacebookName(Context context, String fbUid) {
        R2Logger.d("R2SDK getFacebookName called, fbUid = " + fbUid);
        return NickNameUtils.getFbNickname(context, fbUid);
    }

    /**
     * get google nick name
     *
     * @param context
     * @param googleGamesUid
     * @return
     */
    public String getGoogleGamesName(Context context, String googleGamesUid) {
        R2Logger.d("R2SDK getGoogleGamesName called, googleGamesUid = " + googleGamesUid);
        return NickNameUtils.getGoogleGamesNickname(context, googleGamesUid);
    }


    /**
     * show all achievements
     */
    public void showAchievements(Activity activity) {
        R2GoogleGamesApi.showAchievements(activity);
    }

    /**
     * unlock specific achievement
     */
    public boolean unlockAchievement(Activity acitivty, String achievement_id) {
        return R2GoogleGamesApi.unlockAchievement(acitivty, achievement_id);
    }

    /**
     * increase some step for an incremental achievement
     *
     * @param num increase step num
     */
    public boolean incrementAchievement(Activity activity, String achievement_id, int num) {
        return R2GoogleGamesApi.incrementAchievement(activity, achievement_id, num);
    }


    /**
     * android iab pay, google play
     *
     * @param act
     * @param productId
     * @param serverId
     * @param userId
     * @param roleId
     * @param mobileTrans
     * @param gameCno
     * @param callback
     */
    public void googlePay(Activity act, String productId, String serverId, String userId,
                          String roleId, String mobileTrans, String gameCno, GoogleIabCallback<GoogleIabResult> callback) {
        R2GoogleIabApi.doIabPay(act, productId, serverId, userId, roleId, mobileTrans, gameCno, callback);
    }


    public void getGoogleIabProducts(Context context, ArrayList<String> skuList, GoogleIabCallback<HashMap<String, GoogleIabProduct>> productCallback) {
        R2GoogleIabApi.getIabProducts(context, skuList, productCallback);
    }


    /**
     * share link to facebook
     *
     * @param act
     */
    public void shareLinkContent(Activity act, String linkUrl, FbICallback<String> fbCallback) {
        R2FacebookApi.shareLinkContent(act, linkUrl, fbCallback);
    }

    /**
     * get friends who have logged into the game with r2
     *
     * @param act
     * @param friendsCallback
     */
    public void getAllFriendsInGame(Activity act, FbICallback<List<FbFriendInGame>> friendsCallback) {
        R2FacebookApi.getAllFriendsInGame(friendsCallback);
    }


    public void sharePhoto(Context context, Bitmap bitmap, FbICallback<String> sharePhotoCallback) {
        R2FacebookApi.sharePhoto(context, bitmap, sharePhotoCallback);
    }


    /*************************** features for new account system *****************************/

    /**
     * login with a new temporary (guest) account
     *
     * @param act
     * @param callback
     */
    public void loginWithNewTemp(Activity act, R2Callback<ResponseLoginData> callback) {
        R2Logger.i("loginWithNewTemp() called in the thread = " + Thread.currentThread().getId());
        // Null arguments log and return, and the callback is never invoked.
        if ((null == act) || (null == callback)) {
            R2Logger.e("loginWithNewTemp() called with null arguments");
            return;
        }

        R2LoginWithNewTemp loginWithNewTemp = new R2LoginWithNewTemp(act, callback);
        loginWithNewTemp.doLogin();
    }

    /**
     * query the r2 uid bound to a third party uid synchronously; no callback is used.
     *
     * @param thirdPartyUid
     * @param thirdtype
     */
    public ResponseQueryIdsRelationshipData queryR2UidByThirdPartyUidSync(String thirdPartyUid, String thirdtype) {
        R2Logger.i("queryR2UidByThirdPartyUidSync() called in the thread = " + Thread.currentThread().getId());
        // Null or empty arguments return null, the same value a caller gets when nothing is
        // returned. No request is sent in that case.
        if ((R2Checker.isStringNullOrEmpty(thirdPartyUid)) || (R2Checker.isStringNullOrEmpty(thirdtype))) {
            R2Logger.e("queryR2UidByThirdPartyUidSync() called with null arguments");
            return null;
        }

        // Uses the application context saved by initApp() instead of a caller-supplied context.
        R2IdsRelationshipQuery query = new R2IdsRelationshipQuery(mAppContext , thirdPartyUid, thirdtype, null);
        // executeSync() runs on the calling thread and returns only when the query completes, so
        // callers should keep this method off the UI thread. A null callback is passed because the
        // result is returned directly.
        return query.executeSync();
    }

    /****************************** end ************************************************/


    /*************************** SA pay features **********************************************/

    /**
     * SA pay
     *
     * @param context
     * @param userId
     * @param productId
     * @param productDisplayName
     * @param roleId
     * @param serverId
     * @param extraData
     * @param gameCno
     * @param payRegion
     * @param payChannel
     * @param tppCallback
     */
    public void startTppPaySA(final Context context, String userId, String productId, String productDisplayName, String roleId, String serverId,
                              String extraData, String gameCno, String payRegion, String payChannel, R2Callback<String> tppCallback) {
        TppApi.paySA(context, userId, productId, productDisplayName, roleId, serverId, extraData, gameCno, payRegion, payChannel, tppCallback);
    }
    /****************************** end SA pay ************************************************/


    /*************************** Twitter features **********************************************/

    /**
     * Twitter login
     *
     * @param act
     * @param r2LoginCallback
     */
    public void loginWithTwitterAccountUid(Activity act, R2Callback<ResponseLoginData> r2LoginCallback) {
        R2Logger.i("R2SDK.loginWithTwitterAccountUid(...) called in the thread = " + Thread.currentThread().getId());
        R2Twitter.getInstance().doLogin(act, r2LoginCallback);
    }


    /**
     * Twitter logout only
     */
    public void logoutTwitterAccount() {
        R2Logger.d("R2SDKAPI.logoutTwitterAccount is called in the thread : " + Thread.currentThread().getId());
        R2Twitter.getInstance().logout();
    }

    /**
     * Twitter binding
     */
    public void bindTwitter(Activity act, String r2Uid, R2APICallback<ResponseBindThirdPartyUidData> bindCallback) {
        R2Logger.d("R2SDKAPI bindTwitter() is called in the thread : " + Thread.currentThread().getId());
        // Same argument rule as the other bind methods: a non-null activity and callback and a
        // non-empty r2Uid.
        if ((null != act) && (!TextUtils.isEmpty(r2Uid)) && (null != bindCallback)) {
            R2Twitter.getInstance().bindTwitter(act, r2Uid, bindCallback);
        } else {
            R2Logger.e("arguments must not be null");
        }
    }
    /****************************** end twitter features ************************************************/

}
