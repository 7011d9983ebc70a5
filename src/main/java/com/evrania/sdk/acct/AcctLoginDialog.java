/*
 * Offers Facebook, Google and guest login in the shared frame, which starts hidden. After open,
 * afterShow calls checkToken; if a saved token exists it tries that token first, and the options
 * appear only if there is no token or the token login is cancelled or fails. Every successful path
 * reaches onLoginSucceeded, which keeps the data in currentLoginData and hides the frame. For a
 * pure guest account it first shows an AcctAlertDialog warning whose confirm button continues.
 * callbackLoginSuccess then cancels this dialog, sets the user-terms-read flag and hands the data
 * to the R2APICallback with RESPONSE_OK. Failures show a toast and leave the dialog open; cancels
 * do nothing.
 */
package com.evrania.sdk.acct;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.DeviceUtil;
import com.evrania.sdk.common.utils.ResourceIdUtil;
import com.evrania.sdk.common.utils.SharedPreferenceUtil;
import com.evrania.sdk.entity.R2Error;
import com.evrania.sdk.entity.response.ResponseLoginData;
import com.evrania.sdk.r2api.R2SDKAPI;
import com.evrania.sdk.r2api.callback.R2APICallback;

/**
 * 登录对话框
 */
public class AcctLoginDialog extends AcctBaseDialog implements View.OnClickListener {
    // 临时变量
    private int tempId;

    // 登录布局ID
    private int loginRootLayoutId;
    // 登录布局Layout
    private RelativeLayout loginRootLayout;

    // Facebook登录RelativeLayout
    private RelativeLayout loginFacebookLayout;
    // Google登录RelativeLayout
    private RelativeLayout loginGoogleLayout;
    // 匿名登录RelativeLayout
    private RelativeLayout loginGuestLayout;

    // 当前登录信息
    private volatile ResponseLoginData currentLoginData;

    // 登录回调的Callback
    private R2APICallback<ResponseLoginData> callback;

    /**
     * 构造函数
     *
     * @param activity 当前对话框所属的Activity
     * @param cb   回调
     */
    public AcctLoginDialog(Activity activity, R2APICallback<ResponseLoginData> cb) {
        // The base constructor builds the frame and rootRelativeLayout, which initCurrentView
        // below needs.
        super(activity);
        callback = cb;
        initCurrentView();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.evrania.sdk.acct.AcctBaseDialog#initCurrentView()
     */
    @Override
    public void initCurrentView() {

        // 布局
        loginRootLayoutId = ResourceIdUtil.getLayoutId(mContext, "rt_acct_login_view");
        // 把布局添加到rt_acct_root_container这个RelativeLayout里面
        loginRootLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(loginRootLayoutId, rootRelativeLayout,
                false);
        // The inflated login layout must be attached here, or its buttons never appear.
        rootRelativeLayout.addView(loginRootLayout);

        // 找到控件
        // facebook登录
        tempId = ResourceIdUtil.getId(mContext, "rt_acct_facebook_bt_container");
        loginFacebookLayout = (RelativeLayout) loginRootLayout.findViewById(tempId);
        loginFacebookLayout.setOnClickListener(this);

        // google登录
        tempId = ResourceIdUtil.getId(mContext, "rt_acct_google_bt_container");
        loginGoogleLayout = (RelativeLayout) loginRootLayout.findViewById(tempId);
        loginGoogleLayout.setOnClickListener(this);

        // 匿名登录
        tempId = ResourceIdUtil.getId(mContext, "rt_acct_guest_bt_container");
        loginGuestLayout = (RelativeLayout) loginRootLayout.findViewById(tempId);
        // All three containers share onClick, which tells them apart by reference.
        loginGuestLayout.setOnClickListener(this);

        // 隐藏关闭按钮
        this.hideCloseIcon();

        // 隐藏当前View
        this.hideParentRootView(true);
    }

    /**
     * 检查先前的Token
     */
    private void checkToken() {
        // While a token exists, the frame stays hidden during loginWithToken, so the user sees a
        // blank dialog until the result arrives.
        if (R2SDKAPI.getInstance().isTokenExists(mContext)) {
            R2SDKAPI.getInstance().loginWithToken(mActivity, new R2Callback<ResponseLoginData>() {

                @Override
                public void onCancel() {
                    // The options are revealed on cancel or error so the user can choose a login
                    // manually.
                    hideParentRootView(false);
                    // 取消的回调
                    onLoginCancelled();
                }

                @Override
                public void onError(R2Error error) {
                    hideParentRootView(false);
                    // The code is passed along, but onLoginFailed shows only the description.
                    onLoginFailed(error.getCode(), error.getDesc());
                }

                @Override
                public void onSuccess(ResponseLoginData result) {
                    // 登录成功
                    onLoginSucceeded(result);
                }
            });
        } else {
            // 显示正常View
            hideParentRootView(false);
        }
    }

    @Override
    public void afterShow() {
        // open calls afterShow even when show was skipped for a finishing activity, so a token
        // login can still start then.
        super.afterShow();
        // 检查先前的Token
        checkToken();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Ignores the tap when DeviceUtil.canDoing returns false.
        if (!DeviceUtil.canDoing()) {
            return;
        }

        // facebook login
        if (v == loginFacebookLayout) {
            // Facebook and Google share loginCallback, which uses the R2Callback form rather than
            // a status code.
            R2SDKAPI.getInstance().loginWithFacebookUid(mActivity, loginCallback);
        }
        // google login
        else if (v == loginGoogleLayout) {
            R2SDKAPI.getInstance().loginWithGoogleAccountUid(mActivity, loginCallback);
        }
        // guest login
        else if (v == loginGuestLayout) {
            // Guest login reports through a status code instead of separate success and error
            // methods.
            R2SDKAPI.getInstance().login(mActivity, new R2APICallback<ResponseLoginData>() {

                @Override
                public void onCompleted(int statusCode, String errMsg, ResponseLoginData data) {
                    // Success needs status 200, data and a non-null r2uid; for example 200 with a
                    // null r2uid shows errMsg, and the "-1" code goes unused.
                    if (statusCode == AcctConstants.RESPONSE_OK && data != null && data.getR2Uid() != null) {
                        // 登录成功
                        onLoginSucceeded(data);
                    } else {
                        onLoginFailed("-1", errMsg);
                    }
                }
            });
        }
    }

    /**
     * 登录成功的回调
     *
     * @param data 用户账号登录数据
     */
    private void onLoginSucceeded(ResponseLoginData data) {
        // 用户账号登录数据
        currentLoginData = data;
        // 隐藏父View
        hideParentRootView(true);
        // With the frame hidden, the close icon gone and cancelling turned off, the warning's
        // confirm button is the only way on; the alert cancels itself before calling
        // callbackLoginSuccess.
        if (data.isPureGuestAccount()) {
            // 显示警告提示信息
            AcctAlertDialog acctAlertDialog = new AcctAlertDialog(mActivity);
            // If the named string is missing, the warning shows an empty message.
            acctAlertDialog.setAlertMsg(getStringByName("rt_acct_login_guest_warning"));
            // 不显示取消按钮
            acctAlertDialog.configureCancelBtn(false, null);
            // 显示并带有回调的确认按钮
            acctAlertDialog.configureConfirmBtn(true, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callbackLoginSuccess();
                }
            });
            // The alert opens on top of this dialog, which is still showing but blank.
            acctAlertDialog.open();

        } else {
            // 正常的登录成功响应
            callbackLoginSuccess();
        }

    }

    /**
     * 登录成功之后，回调操作
     */

    private void callbackLoginSuccess() {
        // 取消掉当前的Dialog
        cancel();

        // 是否保存过用户同意书读过标志
        if (!SharedPreferenceUtil.alreadReadingUserTerms(mContext)) {
            // 保存用户同意书读过标志
            SharedPreferenceUtil.saveReadingUserTermsFlag(mContext);
        }

        // 回调
        if (callback != null && currentLoginData != null) {
            // Skipped when currentLoginData is null; onLoginSucceeded always sets it before this
            // runs.
            callback.onCompleted(AcctConstants.RESPONSE_OK, "success", currentLoginData);
        }
    }

    /**
     * 登录失败的回调
     *
     * @param statusCode 失败的状态码
     * @param errMsg     失败的错误信息
     */
    private void onLoginFailed(String statusCode, String errMsg) {
        // 弹出提示信息
        showToastMsg(errMsg);
    }

    /**
     * 登录取消的回调
     */
    private void onLoginCancelled() {
        // 不做任何处理
    }

    // 登录回调接口
    private R2Callback<ResponseLoginData> loginCallback = new R2Callback<ResponseLoginData>() {

        // As a field initializer it is set right after the base constructor returns, before any
        // tap can use it.
        @Override
        public void onCancel() {
            onLoginCancelled();
        }

        @Override
        public void onError(R2Error error) {
            // Only the error description is shown as a toast; the code is ignored.
            onLoginFailed(error.getCode(), error.getDesc());

        }

        @Override
        public void onSuccess(ResponseLoginData data) {
            // 登录成功
            onLoginSucceeded(data);
        }
    };
}
