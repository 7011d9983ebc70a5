/*
 * Shows an email and password login panel inside the base dialog's root layout and sends every
 * login route (member account, Google, Facebook, Twitter, guest, saved token, registration and
 * password recovery) to one success handler. The constructor inflates and wires the views, and
 * afterShow then tries a silent token login while the parent view stays hidden until that attempt
 * resolves. Email login checks the cleaned inputs, runs R2Login asynchronously, and on success
 * stores the email and, if the remember box is checked, the encoded password so the next open is
 * prefilled. Each success passes through onLoginSucceeded, which may first show a guest warning,
 * and then callbackLoginSuccess tracks events, closes the dialog and reports to the caller. Shared
 * state is loginEmail and loginPass (set by login, read on success), isCbChecked, and
 * currentLoginData.
 */
package com.evrania.sdk.acct;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrania.sdk.R2Login;
import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.DeviceUtil;
import com.evrania.sdk.common.utils.LoginInfoUpdateUtil;
import com.evrania.sdk.common.utils.MetadataHelper;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.R2LoginTokenUtil;
import com.evrania.sdk.common.utils.RegexUtil;
import com.evrania.sdk.common.utils.ResourceIdUtil;
import com.evrania.sdk.common.utils.SharedPreferenceUtil;
import com.evrania.sdk.config.R2RequestURL;
import com.evrania.sdk.entity.R2Error;
import com.evrania.sdk.entity.response.ResponseLoginData;
import com.evrania.sdk.r2api.R2SDKAPI;
import com.evrania.sdk.r2api.callback.R2APICallback;
import com.evrania.sdk.sec.LocalDataProtection;
import com.evrania.sdk.track.R2TrackApi;
import com.evrania.sdk.track.TrackEvent;
import com.evrania.sdk.twitter.R2Twitter;

public class AccountLoginDialog extends AcctBaseDialog implements View.OnClickListener {

    private int loginRootLayoutId;
    private LinearLayout loginRootLayout;

    private Button loginBtn;
    private TextView mFinPwdTv;
    private EditText emailEt;
    private EditText passEt;
    private RelativeLayout regRelativeLayout;
    private ImageView rememberCbIv;
    private TextView rememberTv;
    private Button googleLoginBtn;
    private ImageView facebookLoginBtn;
    private ImageView twitterLoginBtn;
    private ImageView guestLoginBtn;
    private RelativeLayout mRemberPsw;
    private Button mGoogleLogin;
    private Button mFacebookLogin;
    private Button mGuestLogin;
    private RelativeLayout mTwitterLoginRelayout;
    private LinearLayout mNormalLoginLlayout;

    /**
     * Mirrors the remember-password image, and decides on success whether the password is stored
     * or blanked.
     */
    private volatile boolean isCbChecked = false;
    /**
     * Filled by login() from the cleaned fields and read later, on the async success path, when
     * the email is saved.
     */
    private volatile String loginEmail;
    private volatile String loginPass;
    /**
     * Set by onLoginSucceeded and read by logEvents and callbackLoginSuccess; if it is null the
     * caller is not notified.
     */
    private volatile ResponseLoginData currentLoginData;

    private static final String SAVE_ACCOUNT_KEY = "r2accountloggedemail";
    private static final String SAVE_PASS_KEY = "r2accountloggedpassword";

    /**
     * May be null; it only ever receives RESPONSE_OK with login data, never failures or cancels.
     */
    private R2APICallback<ResponseLoginData> callback;

    public AccountLoginDialog(Activity context, R2APICallback<ResponseLoginData> cb) {
        super(context);
        this.callback = cb;
        // Runs after super, so it depends on the base class having already set mContext and
        // rootRelativeLayout.
        initCurrentView();
    }

    @Override
    public void initCurrentView() {
        // Layout, view and drawable ids are looked up by name at runtime, so the layout must
        // define every name used below or the casts and calls fail.
        loginRootLayoutId = ResourceIdUtil.getLayoutId(mContext, "rt_account_login_view");
        // Inflated without attaching so the root's layout params apply, then added explicitly on
        // the next line.
        loginRootLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(loginRootLayoutId, rootRelativeLayout, false);
        rootRelativeLayout.addView(loginRootLayout);

        emailEt = (EditText) findViewById(ResourceIdUtil.getId(mContext, "rt_account_member_login_email_et"));
        emailEt.setText(getLastLoggedAccount());

        passEt = (EditText) findViewById(ResourceIdUtil.getId(mContext, "rt_account_member_login_pass_et"));
        // Read once and used twice: to prefill the field and to pick the starting checkbox state
        // below.
        String lastLoggedPassword = getLastLoggedPassword();
        passEt.setText(lastLoggedPassword);

        loginBtn = (Button) findViewById(ResourceIdUtil.getId(mContext, "rt_account_member_login_bt"));
        loginBtn.setClickable(true);
        loginBtn.setOnClickListener(this);
        loginBtn.setEnabled(true);

        rememberCbIv = (ImageView) findViewById(ResourceIdUtil.getId(mContext, "rt_account_remember_pwd_cb_iv"));
        rememberCbIv.setOnClickListener(this);
        isCbChecked = false;

        rememberTv = (TextView) findViewById(ResourceIdUtil.getId(mContext, "rt_account_remember_pwd_tv"));
        rememberTv.setOnClickListener(this);
        mRemberPsw = (RelativeLayout) findViewById(ResourceIdUtil.getId(mContext, "rt_account_remember_pwd_c"));
        mFinPwdTv = (TextView) findViewById(ResourceIdUtil.getId(mContext,"rt_find_pwd"));
        mFinPwdTv.setOnClickListener(this);
        // Exactly one of the forgot-password link and the remember-password row is visible, chosen
        // by MetadataHelper.isGZNPGame.
        if(MetadataHelper.isGZNPGame(mContext)) {
            mFinPwdTv.setVisibility(View.VISIBLE);
            mRemberPsw.setVisibility(View.GONE);
        } else {
            mFinPwdTv.setVisibility(View.GONE);
            mRemberPsw.setVisibility(View.VISIBLE);
        }

        // The box starts checked only when a saved password exists, so a user who opted in once
        // stays opted in until they untick it.
        if (TextUtils.isEmpty(lastLoggedPassword)) {
            rememberCbIv.setImageResource(ResourceIdUtil.getDrawableId(mContext, "r2_login_unchecked"));
            isCbChecked = false;
        } else {
            rememberCbIv.setImageResource(ResourceIdUtil.getDrawableId(mContext, "r2_login_checked"));
            isCbChecked = true;
        }
        mTwitterLoginRelayout = (RelativeLayout) findViewById(ResourceIdUtil.getId(mContext, "twitter_login_relayout"));
        mNormalLoginLlayout = (LinearLayout) findViewById(ResourceIdUtil.getId(mContext, "normal_login_llayout"));
        // When R2Twitter reports its API in use, the Twitter block replaces the normal login
        // block; otherwise both keep their layout visibility.
        if (R2Twitter.getInstance().isR2TwitterApiUsed()) {
            mNormalLoginLlayout.setVisibility(View.GONE);
            mTwitterLoginRelayout.setVisibility(View.VISIBLE);
        }
        regRelativeLayout = (RelativeLayout) findViewById(ResourceIdUtil.getId(mContext, "rt_account_member_reg_c"));
        regRelativeLayout.setOnClickListener(this);

        googleLoginBtn = (Button) findViewById(ResourceIdUtil.getId(mContext, "rt_account_google_login_method_btn"));
        googleLoginBtn.setOnClickListener(this);
        mGoogleLogin = (Button) findViewById(ResourceIdUtil.getId(mContext, "rt_account_google_login_btn"));
        mGoogleLogin.setOnClickListener(this);

        facebookLoginBtn = (ImageView) findViewById(ResourceIdUtil.getId(mContext, "rt_account_facebook_login_method_btn"));
        facebookLoginBtn.setOnClickListener(this);
        mFacebookLogin = (Button) findViewById(ResourceIdUtil.getId(mContext, "rt_account_facebook_login_btn"));
        mFacebookLogin.setOnClickListener(this);

        twitterLoginBtn = (ImageView) findViewById(ResourceIdUtil.getId(mContext, "rt_account_twitter_login_method_btn"));
        twitterLoginBtn.setOnClickListener(this);

        guestLoginBtn = (ImageView) findViewById(ResourceIdUtil.getId(mContext, "rt_account_guest_login_method_btn"));
        guestLoginBtn.setOnClickListener(this);
        mGuestLogin = (Button) findViewById(ResourceIdUtil.getId(mContext, "rt_account_guest_login_btn"));
        mGuestLogin.setOnClickListener(this);

        showCloseIcon();

        // Keeps the parent hidden until checkToken decides whether a silent login will replace
        // this panel.
        hideParentRootView(true);
    }

    /**
     * With a stored token it logs in silently: success goes to onLoginSucceeded, which keeps the
     * parent hidden, while cancel or error reveal the panel. Without a token the panel is revealed
     * at once.
     */
    private void checkToken() {
        if (R2SDKAPI.getInstance().isTokenExists(mContext)) {
            R2SDKAPI.getInstance().loginWithToken(mActivity, new R2Callback<ResponseLoginData>() {
                @Override
                public void onSuccess(ResponseLoginData result) {
                    onLoginSucceeded(result);
                }

                @Override
                public void onCancel() {
                    hideParentRootView(false);
                    onLoginCancelled();
                }

                @Override
                public void onError(R2Error error) {
                    hideParentRootView(false);
                    onLoginFailed(error.getCode(), error.getDesc());
                }
            });
        } else {
            hideParentRootView(false);
        }
    }

    @Override
    public void afterShow() {
        super.afterShow();
        // The token attempt starts only after the base show logic has run.
        checkToken();
    }

    @Override
    public void onClick(View v) {
        // All clicks pass through this gate; when DeviceUtil.canDoing returns false the click is
        // dropped with no feedback.
        if (!DeviceUtil.canDoing()) {
            return;
        }
        // Several actions have two views, a method icon and a full button, and both lead to the
        // same handler.
        if (v == rememberCbIv || v == rememberTv) {
            onRememberCbIvClicked();
        } else if (v == loginBtn) {
            login();
        } else if (v == regRelativeLayout) {
            reg();
        } else if (v == googleLoginBtn || v == mGoogleLogin) {
            loginWithGoogle();
        } else if (v == facebookLoginBtn || v == mFacebookLogin) {
            loginWithFacebook();
        } else if (v == twitterLoginBtn) {
            loginWithTwitter();
        } else if (v == guestLoginBtn || v == mGuestLogin) {
            loginWithGuest();
        } else if(v == mFinPwdTv) {
            findPwd();
        }
    }

    /**
     * Resets both fields first so values from an earlier attempt never survive; a null Editable
     * leaves "". If checking fails, the progress dialog is never shown and no request is sent. The
     * result arrives later through accountLoginCallback.
     */
    private void login() {
        loginEmail = "";
        loginPass = "";
        if (emailEt.getText() != null)
            loginEmail = clearInputString(emailEt.getText().toString());
        if (passEt.getText() != null)
            loginPass = clearInputString(passEt.getText().toString());
        if (!checking())
            return;
        showLoadingProgressDialog();

        R2Login r2Login = new R2Login(mContext, accountLoginCallback);
        r2Login.initR2AccountLoginData(loginEmail, loginPass);
        r2Login.setRequestUrl(R2RequestURL.LOGIN.getUrl(mContext));
        r2Login.executeAsync();
    }

    private String getLastLoggedAccount() {
        String email = SharedPreferenceUtil.getString(mContext, SAVE_ACCOUNT_KEY);
        // A missing or empty preference is returned as "", so setText never gets null.
        return (TextUtils.isEmpty(email)) ? "" : email;
    }

    private String getLastLoggedPassword() {
        // The stored value goes through LocalDataProtection.decrypt_base64, the counterpart of the
        // encrypt_base64 call used when saving; an empty result becomes "".
        String password = new LocalDataProtection().decrypt_base64(SharedPreferenceUtil.getString(mContext, SAVE_PASS_KEY));
        return (TextUtils.isEmpty(password)) ? "" : password;
    }

    /**
     * Order matters: login info and token are saved first, then the email, then the password or a
     * blank, and only then the shared success path closes the dialog. Writing "" when the box is
     * unchecked makes the next open start unchecked with an empty field.
     */
    private void onAccountLoggedInSucceeded(final ResponseLoginData loginData) {
        R2Logger.i("onAccountLoggedInSucceeded called ...");
        LoginInfoUpdateUtil.update(mContext, loginData);
        R2LoginTokenUtil.saveOrUpdateLoginToken(mContext, loginData.getToken());
        SharedPreferenceUtil.putString(mContext, SAVE_ACCOUNT_KEY, loginEmail);
        if (isCbChecked) {
            SharedPreferenceUtil.putString(mContext, SAVE_PASS_KEY, new LocalDataProtection().encrypt_base64(loginPass));
        } else {
            SharedPreferenceUtil.putString(mContext, SAVE_PASS_KEY, "");
        }
        onLoginSucceeded(loginData);
    }

    /**
     * Checks run in order (email empty, email format, password empty, password format), and only
     * the first failure is toasted.
     */
    private boolean checking() {
        boolean checked = true;
        if (TextUtils.isEmpty(loginEmail)) {
            showToastMsg(getStringByName("rt_account_email_empty_error"));
            checked = false;
        } else if (!RegexUtil.validEmail(loginEmail)) {
            showToastMsg(getStringByName("rt_account_email_format_error"));
            checked = false;
        } else if (TextUtils.isEmpty(loginPass)) {
            showToastMsg(getStringByName("rt_account_password_empty_error"));
            checked = false;
        } else if (!RegexUtil.validPassword(loginPass)) {
            showToastMsg(getStringByName("rt_account_password_format_error"));
            checked = false;
        }
        return checked;
    }

    private String clearInputString(String data) {
        return (!TextUtils.isEmpty(data)) ? data.trim().replaceAll(" ", "") : "";
    }

    /**
     * Hides this panel while the registration dialog is open; regCallback either finishes the
     * login or shows the panel again.
     */
    private void reg() {
        hideParentRootView(true);
        AccountRegDialog acctRegDialog = new AccountRegDialog(mActivity, regCallback);
        acctRegDialog.open();
    }

    private void findPwd() {
        hideParentRootView(true);
        AccountFindPwdDialog findPwdDialog = new AccountFindPwdDialog(mActivity, regCallback);
        findPwdDialog.open();
    }

    /**
     * Shared by registration and password recovery. Success needs both RESPONSE_OK and non-null
     * data; any other result just reveals this panel again.
     */
    private R2APICallback<ResponseLoginData> regCallback = new R2APICallback<ResponseLoginData>() {
        @Override
        public void onCompleted(int code, String msg, ResponseLoginData responseLoginData) {
            if (code == AcctConstants.RESPONSE_OK && responseLoginData != null) {
                onLoginSucceeded(responseLoginData);
            } else {
                hideParentRootView(false);
            }
        }
    };

    /**
     * Used only for email and password login. The progress dialog is closed in every branch, a
     * null error is ignored, and cancel leaves the panel as it is.
     */
    private R2Callback<ResponseLoginData> accountLoginCallback = new R2Callback<ResponseLoginData>() {
        @Override
        public void onSuccess(ResponseLoginData result) {
            cancelLoadingProgressDialog();
            onAccountLoggedInSucceeded(result);
        }

        @Override
        public void onCancel() {
            cancelLoadingProgressDialog();
        }

        @Override
        public void onError(R2Error error) {
            cancelLoadingProgressDialog();
            if (error != null)
                onLoginFailed(error.getCode(), error.getDesc());
        }
    };

    /**
     * Used by the social providers. Results go straight to the shared handlers, so no email or
     * password is saved on these paths.
     */
    private R2Callback<ResponseLoginData> loginCallback = new R2Callback<ResponseLoginData>() {
        @Override
        public void onSuccess(ResponseLoginData result) {
            onLoginSucceeded(result);
        }

        @Override
        public void onCancel() {
            onLoginCancelled();
        }

        @Override
        public void onError(R2Error error) {
            onLoginFailed(error.getCode(), error.getDesc());
        }
    };

    private void loginWithGoogle() {
        R2Logger.i("loginWithGoogle() called");
        R2SDKAPI.getInstance().loginWithGoogleAccountUid(mActivity, loginCallback);
    }

    private void loginWithFacebook() {
        R2Logger.i("loginWithFacebook() called");
        R2SDKAPI.getInstance().loginWithFacebookUid(mActivity, loginCallback);
    }

    private void loginWithTwitter() {
        R2SDKAPI.getInstance().loginWithTwitterAccountUid(mActivity, loginCallback);
    }

    private void loginWithGuest() {
        R2Logger.i("loginWithGuest() called");
        R2SDKAPI.getInstance().login(mActivity, new R2APICallback<ResponseLoginData>() {
            @Override
            public void onCompleted(int code, String msg, ResponseLoginData loginData) {
                // Guest success also needs a non-null R2Uid; anything else is reported with code
                // "-1" and the returned message.
                if (code == AcctConstants.RESPONSE_OK && loginData != null && loginData.getR2Uid() != null) {
                    onLoginSucceeded(loginData);
                } else {
                    onLoginFailed("-1", msg);
                }
            }
        });
    }

    /**
     * Image and flag are switched together so the saved-password decision always matches what the
     * user sees.
     */
    private void onRememberCbIvClicked() {
        if (isCbChecked) {
            rememberCbIv.setImageResource(ResourceIdUtil.getDrawableId(mContext, "r2_login_unchecked"));
            isCbChecked = false;
        } else {
            rememberCbIv.setImageResource(ResourceIdUtil.getDrawableId(mContext, "r2_login_checked"));
            isCbChecked = true;
        }
    }

    /**
     * The data is stored before any branch so callbackLoginSuccess can read it later, even after
     * the warning dialog. Pure guest accounts see a warning whose confirm button continues the
     * login; the cancel button is configured with false and no listener.
     */
    private void onLoginSucceeded(final ResponseLoginData loginData) {
        currentLoginData = loginData;
        hideParentRootView(true);
        if (loginData.isPureGuestAccount()) {
            AcctAlertDialog alertDialog = new AcctAlertDialog(mActivity);
            alertDialog.setAlertMsg(getStringByName("rt_account_login_guest_warning"));
            alertDialog.configureCancelBtn(false, null);
            alertDialog.configureConfirmBtn(true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callbackLoginSuccess();
                }
            });
            alertDialog.open();
        } else {
            callbackLoginSuccess();
        }
    }

    /**
     * logEvents runs before cancel and reads currentLoginData; the user-terms flag is written only
     * if not already set; the caller is told "success" last.
     */
    private void callbackLoginSuccess() {
        logEvents();
        cancel();
        if (!SharedPreferenceUtil.alreadReadingUserTerms(mContext))
            SharedPreferenceUtil.saveReadingUserTermsFlag(mContext);
        if (callback != null && currentLoginData != null)
            callback.onCompleted(AcctConstants.RESPONSE_OK, "success", currentLoginData);
    }

    /**
     * Failures only show a toast; the panel stays open for another try.
     */
    private void onLoginFailed(final String errCode, final String errMsg) {
        showToastMsg(errCode, errMsg);
    }

    private void onLoginCancelled() {

    }

    /**
     * The type is the first binding found in the order member, google, facebook, google_games,
     * twitter, falling back to "guest"; an account bound to both Google and Facebook is logged as
     * "google". New users get a register event with that type before the login event. Any
     * exception is caught so tracking cannot stop the success callback.
     */
    private void logEvents() {
        try {
            String type = "guest";
            if (currentLoginData.isBoundToMemberAccount()) {
                type = "member";
            } else if (currentLoginData.isBoundToGoogleAccount()) {
                type = "google";
            } else if (currentLoginData.isBoundToFbAccount()) {
                type = "facebook";
            } else if (currentLoginData.isBoundToGoogleGamesAccount()) {
                type = "google_games";
            } else if (currentLoginData.isBoundToTwitterAccount()) {
                type = "twitter";
            }
            if (currentLoginData.isNewUser()) {
                TrackEvent event = new TrackEvent();
                event.setParam("reg_type", type);
                R2TrackApi.getInstance().trackRegister(mContext, event);
            }
            TrackEvent event = new TrackEvent();
            event.setParam("login_type", type);
            R2TrackApi.getInstance().trackLogin(mContext, event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
