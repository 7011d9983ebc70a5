/*
 * Collects an email and password, validates them and registers a new account asynchronously,
 * reporting the outcome through an R2APICallback. The terms checkbox image toggles isCbChecked and
 * the register button's enabled state together. reg reads and normalises both inputs, checking
 * shows a toast for the first invalid one, then R2Register runs with regCallback. Success stores
 * the login data and token, closes the dialog and reports RESPONSE_OK with the data; closing or
 * back reports OP_CANCELLED with null data.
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
import android.widget.TextView;

import com.evrania.sdk.R2Register;
import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.DeviceUtil;
import com.evrania.sdk.common.utils.LoginInfoUpdateUtil;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.R2LoginTokenUtil;
import com.evrania.sdk.common.utils.RegexUtil;
import com.evrania.sdk.common.utils.ResourceIdUtil;
import com.evrania.sdk.entity.R2Error;
import com.evrania.sdk.entity.response.ResponseLoginData;
import com.evrania.sdk.r2api.callback.R2APICallback;
import com.evrania.sdk.widget.SeePWDEditText;

public class AccountRegDialog extends AcctBaseDialog implements View.OnClickListener {
    /**
     * Overwritten on every reg call, so they always hold the latest submitted input.
     */
    private volatile String regEmail;
	private volatile String regPass;
	private volatile boolean isCbChecked = false;
	private LinearLayout regLinearLayout;
	private EditText emailEt;
	private SeePWDEditText passEt;
	private Button regBtn;
	private ImageView termsCbIv;
	private TextView termdTv;
	
	private R2APICallback<ResponseLoginData> callback;
	
	public AccountRegDialog(Activity activity, R2APICallback<ResponseLoginData> callback) {
		super(activity);
		this.callback = callback;
		initCurrentView();
	}

	@Override
	public void initCurrentView() {
		
		//inflate current
		int layoutId = ResourceIdUtil.getLayoutId(mContext, "rt_account_reg_view");
        regLinearLayout = (LinearLayout)LayoutInflater.from(mContext).inflate(layoutId, rootRelativeLayout, false);
        rootRelativeLayout.addView(regLinearLayout);
        
        // Looked up through the dialog rather than the inflated layout, which works only because
        // the layout was added just above.
        emailEt = (EditText)findViewById(ResourceIdUtil.getId(mContext, "rt_account_member_reg_email_et"));
		passEt = (SeePWDEditText)findViewById(ResourceIdUtil.getId(mContext, "rt_account_member_reg_pwd_et"));
		regBtn = (Button)findViewById(ResourceIdUtil.getId(mContext, "rt_account_member_reg_bt"));
		regBtn.setOnClickListener(this);
		// The button starts enabled and isCbChecked starts true, keeping the two in step; the
		// checkbox image is left as the layout defines it.
		enableRegBtn(true);
		termsCbIv = (ImageView)findViewById(ResourceIdUtil.getId(mContext, "rt_account_member_reg_terms_cb_iv"));
		termsCbIv.setOnClickListener(this);
		//default is checked
		isCbChecked = true;
		termdTv = (TextView)findViewById(ResourceIdUtil.getId(mContext, "rt_account_member_reg_terms_tv"));
		termdTv.setOnClickListener(this);
	}
	
	private void enableRegBtn(boolean enable) {
		regBtn.setEnabled(enable);
		regBtn.setClickable(enable);
	}
	@Override
	public void onClick(View v) {
		if(!DeviceUtil.canDoing()) {
			return;
		}
		if(v == termsCbIv) {
			onCbIvClicked();
		}else if(v == termdTv) {
			R2Logger.i("---- show user terms ---");
			// The terms dialog is shown only for reading; its result is ignored.
			AcctUserTermsDialog dialog = new AcctUserTermsDialog(mActivity, new AcctCallback() {
				
				@Override
				public void onCompleted(int status, String msg) {
				}
			});
			dialog.open();
		}else if(v == regBtn) {
			reg();
		}
	}

	private void reg() {
		// Reset first so that a null field leaves an empty string, which checking then rejects.
		regEmail = "";
		regPass = "";
		
		if(emailEt.getText() != null) {
			regEmail = clearInputString(emailEt.getText().toString());
		}
		
		if(passEt.getText() != null) {
			regPass = clearInputString(passEt.getText().toString());
		}
		
		if(!checking()) {
			return;
		}
		
		showLoadingProgressDialog();
		R2Register register = new R2Register(mContext, regEmail, regPass, regCallback);
		register.executeAsync();
	}
	
	/**
	 * Checks run in order and stop at the first failure with one toast; for example an empty email
	 * with a bad password shows only the empty-email message.
	 */
	private boolean checking() {
		boolean canDoing = false;		
		
		//check the email first
		if(TextUtils.isEmpty(regEmail)) {
			showToastMsg(getStringByName("rt_account_email_empty_error"));
		}else if(!RegexUtil.validEmail(regEmail)) {
			showToastMsg(getStringByName("rt_account_email_format_error"));
		}else if(TextUtils.isEmpty(regPass)) {
			showToastMsg(getStringByName("rt_account_password_empty_error"));
		}else if(!RegexUtil.validPassword(regPass)) {
			showToastMsg(getStringByName("rt_account_password_format_error"));
		}else {
			canDoing = true;
		}			
		return canDoing;
	}
	
	/**
	 * Each tap flips the flag, swaps the image and enables or disables the register button to
	 * match.
	 */
	private void onCbIvClicked() {
		if(isCbChecked) {
			termsCbIv.setImageResource(ResourceIdUtil.getDrawableId(mContext, "r2_login_unchecked"));
			isCbChecked = false;
			enableRegBtn(false);
		}else {
			termsCbIv.setImageResource(ResourceIdUtil.getDrawableId(mContext, "r2_login_checked"));
			isCbChecked = true;
			enableRegBtn(true);
		}		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		onCloseClicked();
	}
	
	@Override
	protected void onCloseClicked() {
		R2Logger.i("AccountRegDialog.onCloseClicked ...");
		super.onCloseClicked();
		if(callback != null) {
			callback.onCompleted(AcctConstants.OP_CANCELLED, "cancelled", null);
		}
	}
	
	/**
	 * Every outcome dismisses the progress dialog; a cancel reports nothing, and an error with a
	 * null R2Error is ignored.
	 */
	private R2Callback<ResponseLoginData> regCallback = new R2Callback<ResponseLoginData>() {
		
		@Override
		public void onCancel() {
			cancelLoadingProgressDialog();
		}
		
		@Override
		public void onSuccess(ResponseLoginData loginData) {
			cancelLoadingProgressDialog();
			onRegSucceeded(loginData);
		}
		
		@Override
		public void onError(R2Error error) {
			cancelLoadingProgressDialog();			
			if (error != null) {
				onRegFailed(error.getCode(), error.getDesc());
			}
		}
	};
	
	/**
	 * Login data and token are stored before the dialog closes; the caller is told only when both
	 * callback and loginData are non-null.
	 */
	private void onRegSucceeded(final ResponseLoginData loginData) {
		R2Logger.i("onRegSucceeded called ...");
		LoginInfoUpdateUtil.update(mContext, loginData);
		R2LoginTokenUtil.saveOrUpdateLoginToken(mContext, loginData.getToken());
		cancel();
		if(callback != null && loginData != null) {
			callback.onCompleted(AcctConstants.RESPONSE_OK, "success", loginData);
		}
	}
	
	private void onRegFailed(final String errCode, final String errMsg) {
		showToastMsg(errCode, errMsg);
	}
	
	private String clearInputString(String src) {
		String dst = "";
		if(!TextUtils.isEmpty(src)) {
			dst = src.trim().replaceAll(" ", "");
		}
		return dst;
	}
}
