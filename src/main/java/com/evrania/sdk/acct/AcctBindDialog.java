/*
 * Lets the logged-in user bind a Facebook or Google account to the current account. A tap reloads
 * the saved CurrentAccountInfo and stops with a toast if it has no r2uid. Otherwise it records the
 * chosen type in currentBindType, logs out of that provider and starts the bind through R2SDKAPI
 * with the shared bindCallback. On success the returned third-party uid is written into the
 * accountInfo loaded at tap time, which is then saved; the dialog is cancelled and AcctCallback
 * receives RESPONSE_OK with the type. On failure a toast is shown and the dialog stays open for
 * another try. The close icon cancels the dialog and reports OP_CANCELLED.
 */
package com.evrania.sdk.acct;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrania.sdk.common.utils.DeviceUtil;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.ResourceIdUtil;
import com.evrania.sdk.entity.CurrentAccountInfo;
import com.evrania.sdk.entity.response.ResponseBindThirdPartyUidData;
import com.evrania.sdk.r2api.R2SDKAPI;
import com.evrania.sdk.r2api.callback.R2APICallback;

/**
 * 绑定第三方账号对话框
 *
 */
public class AcctBindDialog extends AcctBaseDialog implements View.OnClickListener {
    // 临时整形变量
    private int tempId;
    // 布局ID
    private int bindRootLayoutId;
    // 绑定视图容器ViewLayout
    private RelativeLayout bindRootLayout;
    // Facebook绑定RelativeLayout
    private RelativeLayout bindFacebookLayout;
    // Facebook绑定RelativeLayout上面的按钮
    private TextView bindFacebookTv;
    // Google绑定RelativeLayout
    private RelativeLayout bindGoogleLayout;
    // Google绑定RelativeLayout上面的按钮
    private TextView bindGoogleTv;

    // 当前绑定的第三方账号类型
    private volatile String currentBindType;
    /**
     * Written in onClick and read again in onBindSucceeded, so the bind result updates the same
     * account object that was loaded when the user tapped.
     */
    private volatile CurrentAccountInfo accountInfo;

    // 绑定回调的Callback
    private AcctCallback callback;

    /**
     * 构造函数
     *
     * @param activity       当前对话框所属的Activity
     * @param accountCallback 回调
     */
    public AcctBindDialog(Activity activity, AcctCallback accountCallback) {
        super(activity);
        this.callback = accountCallback;
        // Runs after the base constructor has built the frame and after this class's field
        // initializers, including bindCallback, have run.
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
        bindRootLayoutId = ResourceIdUtil.getLayoutId(mContext, "rt_acct_bind_view");
        // 把布局添加到rt_acct_root_container这个RelativeLayout里面
        bindRootLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(bindRootLayoutId, rootRelativeLayout,
                false);
        rootRelativeLayout.addView(bindRootLayout);

        // 得到Facebook绑定RelativeLayout
        tempId = ResourceIdUtil.getId(mContext, "rt_acct_bind_facebook_bt_container");
        // Lookups search only the inflated bind layout, not the whole dialog.
        bindFacebookLayout = (RelativeLayout) bindRootLayout.findViewById(tempId);
        // Taps land on the containers; the TextViews are kept only as references.
        bindFacebookLayout.setOnClickListener(this);

        // 得到Facebook绑定TextView
        tempId = ResourceIdUtil.getId(mContext, "rt_acct_bind_facebook_bt_tv");
        bindFacebookTv = (TextView) bindRootLayout.findViewById(tempId);

        // 得到Google绑定RelativeLayout
        tempId = ResourceIdUtil.getId(mContext, "rt_acct_bind_google_bt_container");
        bindGoogleLayout = (RelativeLayout) bindRootLayout.findViewById(tempId);
        bindGoogleLayout.setOnClickListener(this);

        // 得到Google绑定TextView
        tempId = ResourceIdUtil.getId(mContext, "rt_acct_bind_google_bt_tv");
        bindGoogleTv = (TextView) bindRootLayout.findViewById(tempId);

    }

    /**
     * 选择绑定其他的账号
     */
    private R2APICallback<ResponseBindThirdPartyUidData> bindCallback = new R2APICallback<ResponseBindThirdPartyUidData>() {

        @Override
        public void onCompleted(int statusCode, String errMsg, ResponseBindThirdPartyUidData bindData) {
            // The spinner is closed for both outcomes; in the Facebook flow none was shown, and
            // closing then does nothing.
            cancelLoadingProgressDialog();
            // Success needs both status 200 and non-null data; for example 200 with null data is
            // handled as failure "-2".
            if (statusCode == AcctConstants.RESPONSE_OK && bindData != null) {
                onBindSucceeded(bindData);
            } else {
                onBindFailed("-2", errMsg);
            }

        }
    };

    /*
     * (non-Javadoc)
     *
     * @see com.evrania.sdk.acct.AcctBaseDialog#onCloseClicked()
     */
    @Override
    public void onCloseClicked() {
        // The base call cancels the dialog, and the caller is then told the bind was cancelled.
        super.onCloseClicked();
        onBindCancelled();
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

        // 用户已经登录的账号
        accountInfo = CurrentAccountInfo.getCurrentAccountInfo(mContext);
        // The account is reloaded on every tap; with an empty r2uid there is nothing to bind to,
        // so a toast reads "r2uid is null" and the dialog stays open.
        final String currentR2uid = accountInfo.getR2Uid();
        if (TextUtils.isEmpty(currentR2uid)) {
            onBindFailed("-500", "r2uid is null");
            return;
        }

        if (v == bindFacebookLayout) {
            // 当前绑定的第三方账号类型是Facebok
            currentBindType = AcctConstants.ACCOUNT_TYPE_FACEBOOK;
            // Logs out of Facebook before binding; unlike the Google path, no spinner is shown
            // here.
            R2SDKAPI.getInstance().logoutFacebookAccount();
            R2SDKAPI.getInstance().bindFacebook(mActivity, currentR2uid, bindCallback);
        } else if (v == bindGoogleLayout) {
            // 当前绑定的第三方账号类型是Google
            currentBindType = AcctConstants.ACCOUNT_TYPE_GOOGLE;
            // The spinner is shown before the Google flow starts, and bindCallback closes it.
            showLoadingProgressDialog();
            R2SDKAPI.getInstance().logoutGoogleAccount(mActivity);
            R2SDKAPI.getInstance().bindGoogleAccount(mActivity, currentR2uid, bindCallback);
        }
    }

    /**
     * 选择绑定其他账号成功的响应
     */
    private void onBindSucceeded(ResponseBindThirdPartyUidData bindData) {
        // The new uid goes into the field that matches currentBindType; for any other type the
        // account is still saved, unchanged.
        R2Logger.i("AcctBindDialog.onBindSucceeded called..");
        // 刚绑定的第三方uid
        final String boundTPUid = bindData.getInputTPUid();

        // 当前绑定的第三方帐号类型是Facebook
        if (AcctConstants.ACCOUNT_TYPE_FACEBOOK.equalsIgnoreCase(currentBindType)) {
            // 更新当前的缓存的帐号信息
            accountInfo.setFbUid(boundTPUid);
        }
        // 当前绑定的第三方帐号类型是Google
        else if (AcctConstants.ACCOUNT_TYPE_GOOGLE.equalsIgnoreCase(currentBindType)) {
            // 更新当前的缓存的帐号信息
            accountInfo.setGoogleAccountUid(boundTPUid);
        }

        // 保存当前的帐号信息至本地SharedPreference
        CurrentAccountInfo.saveCurrentAccountInfo(mContext, accountInfo);

        // 更新成功后的响应
        cancel();
        // Called after the dialog is cancelled, with the type as the message, e.g. "2" for
        // Facebook or "8" for Google.
        if (callback != null) {
            callback.onCompleted(AcctConstants.RESPONSE_OK, currentBindType);
        }
    }

    /**
     * 选择绑定其他账号失败的响应
     */
    private void onBindFailed(String statusCode, String errMsg) {
        // 更新失败后的相应
        final String errDisplay = "Failed:" + statusCode;
        // Example: code "-2" with an empty errMsg shows "Failed:-2"; otherwise errMsg is shown.
        // The callback is not called, so the caller hears nothing of failures.
        if (TextUtils.isEmpty(errMsg)) {
            showToastMsg(errDisplay);
        } else {
            showToastMsg(errMsg);
        }
    }

    /**
     * 取消选择绑定其他的账号
     */
    private void onBindCancelled() {
        // 绑定取消的响应
        if (callback != null) {
            // OP_CANCELLED is -1.
            callback.onCompleted(AcctConstants.OP_CANCELLED, "cancelled");
        }
    }
}
