/*
 * Shows a dialog that asks for an email and requests a password-recovery email through
 * RTApiRequest. The send button trims the input; an empty value shows a centred toast, otherwise a
 * progress dialog is shown and the email is posted to the "enplatRecoverPwd" "send" request.
 * Success shows a tip toast and closes through onCloseClicked, which, like close or back, reports
 * OP_CANCELLED with null data to the callback. Errors show a toast and leave the dialog open.
 */
package com.evrania.sdk.acct;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evrania.sdk.RTApiRequest;
import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.ResourceIdUtil;
import com.evrania.sdk.common.utils.ToastUtil;
import com.evrania.sdk.entity.R2Error;
import com.evrania.sdk.entity.response.ResponseBaseData;
import com.evrania.sdk.entity.response.ResponseLoginData;
import com.evrania.sdk.r2api.R2SDKAPI;
import com.evrania.sdk.r2api.callback.R2APICallback;

public class AccountFindPwdDialog extends AcctBaseDialog implements View.OnClickListener {

    private LinearLayout                        mFindLinearLayout; /** 找回密码布局 */
    private EditText                            mEmailEt;
    private Button                              mSendLinkBtn;
    
    /**
     * Only ever called with OP_CANCELLED, "cancelled" and a null payload; no login data is passed
     * through it.
     */
    private R2APICallback<ResponseLoginData>    callback;
    
    /**
     * default constructor
     * @param activity
     */
    public AccountFindPwdDialog(Activity activity, R2APICallback<ResponseLoginData> cb) {
        super(activity);
        callback = cb;
        initCurrentView();
    }
    
    @Override
    public void initCurrentView() {
        int layoutId = ResourceIdUtil.getLayoutId(mContext, "rt_find_pwd_view");
        this.mFindLinearLayout = (LinearLayout)LayoutInflater.from(mContext).inflate(layoutId, 
                this.rootRelativeLayout, false);
        this.rootRelativeLayout.addView(mFindLinearLayout);
        
        mEmailEt = (EditText)this.findViewById(ResourceIdUtil.getId(mContext, "rt_email_et"));
        mSendLinkBtn = (Button)this.findViewById(ResourceIdUtil.getId(mContext, "rt_send_link_bt"));
        mSendLinkBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mSendLinkBtn) {
            // Only the ends are trimmed, so inner spaces stay in the email; unlike the other
            // dialogs, there is no DeviceUtil check before acting.
            String inputStr = mEmailEt.getText().toString().trim();
            if (!TextUtils.isEmpty(inputStr)) {
                showLoadingProgressDialog();
                sendEmails(inputStr);
            } else {
                ToastUtil.toastInCenter(mContext, R2SDKAPI.getInstance().getString("r2_login_forget_empty_email_error"));
            }
        }
    }
    
    private void sendEmails (String email) {
        // The email is sent as post data named "email"; the reply is handled in the callback
        // below.
        RTApiRequest request = new RTApiRequest(mContext, "enplatRecoverPwd", "send");
        request.addPostData("email", email);
        request.executeAsyncWithCallback(new R2Callback<ResponseBaseData>() {

            @Override
            public void onSuccess(ResponseBaseData result) {
                cancelLoadingProgressDialog();
                ToastUtil.toastInCenter(mContext, R2SDKAPI.getInstance().getString("rt_find_pwd_send_tips"));
                // Success closes through onCloseClicked, so the caller receives OP_CANCELLED even
                // after the email was sent.
                onCloseClicked();
            }

            @Override
            public void onCancel() {
                // A cancelled request only dismisses the progress dialog and leaves this dialog
                // open.
                cancelLoadingProgressDialog();
            }

            @Override
            public void onError(R2Error error) {
                cancelLoadingProgressDialog();
                // A null error dismisses the progress dialog with no toast.
                if (error != null) {
                    showToastMsg(error.getCode(), error.getDesc());
                }
            }
        });
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onCloseClicked();
    }
    
    @Override
    protected void onCloseClicked() {
        super.onCloseClicked();
        if (callback != null) {
            // The payload is always null, so callers must not expect login data here.
            callback.onCompleted(AcctConstants.OP_CANCELLED, "cancelled", null);
        }
    }
}
