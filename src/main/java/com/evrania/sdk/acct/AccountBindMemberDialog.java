/*
 * Shows a dialog that attaches an email and password member account to the account that is logged
 * in. The bind button starts disabled and is enabled and disabled with the terms checkbox image,
 * while tapping the terms text opens the terms dialog. bind() strips spaces from both inputs,
 * validates them, requires a non-empty r2 uid, then runs R2AccountBind asynchronously.
 * bindCallback dismisses the progress dialog; on success the email is stored as the member uid,
 * the account info is saved, the dialog closes and the caller gets RESPONSE_OK with the email.
 * Closing or back reports OP_CANCELLED, and errors only show a toast.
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

import com.evrania.sdk.R2AccountBind;
import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.DeviceUtil;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.RegexUtil;
import com.evrania.sdk.common.utils.ResourceIdUtil;
import com.evrania.sdk.entity.CurrentAccountInfo;
import com.evrania.sdk.entity.R2Error;
import com.evrania.sdk.entity.response.ResponseBindR2AccountData;

/**
 * 为当前已登录的账号绑定会员账号（邮箱和密码）
 */
public class AccountBindMemberDialog extends AcctBaseDialog implements View.OnClickListener {
	private EditText									emailEt;
	private EditText									passEt;
	private Button										bindBtn;
	private TextView									termdTv;
	private LinearLayout								bindMemberLayout;
    private ImageView                                   termsCbIv;
	private AcctCallback								callback;
    private volatile CurrentAccountInfo accountInfo;
	/**
	 * Tracks the checkbox image; onCbIvClicked flips it together with the bind button state, so
	 * true means the button is enabled.
	 */
	private volatile boolean							isCbChecked = false;
	
	
	/**
	 * Reset and refilled on each bind(); onBindSucceeded reports whatever email the latest bind()
	 * captured.
	 */
	private volatile String								bindEmail;
	private volatile String								bindPass;
	
	/**
	 * default constructor
	 * @param activity
	 */
	public AccountBindMemberDialog(Activity activity, AcctCallback bindCallback) {
		super(activity);
		callback = bindCallback;
		initCurrentView();
	}
	
	/**
	 * 初始化当前View的一些信息
	 */
	@Override
	public void initCurrentView() {
		int bindMemberLayoutId = ResourceIdUtil.getLayoutId(mContext, "rt_account_bind_member_view");
		this.bindMemberLayout = (LinearLayout)LayoutInflater.from(mContext).inflate(bindMemberLayoutId, this.rootRelativeLayout, false);
		this.rootRelativeLayout.addView(bindMemberLayout);
		
		int tempId;
		tempId = ResourceIdUtil.getId(mContext, "rt_account_member_bind_email_et");
    	// These lookups search the whole dialog rather than bindMemberLayout, and run after the
    	// layout has been added to rootRelativeLayout.
    	emailEt = (EditText)this.findViewById(tempId);
		tempId = ResourceIdUtil.getId(mContext, "rt_account_member_bind_pwd_et");
    	passEt = (EditText)this.findViewById(tempId);
        tempId = ResourceIdUtil.getId(mContext, "rt_account_member_bind_bt");
    	bindBtn = (Button)this.findViewById(tempId);
        bindBtn.setOnClickListener(this);
        // The button stays disabled until the terms box is checked.
        enableBindBtn(false);
        
        tempId = ResourceIdUtil.getId(mContext, "rt_account_member_bind_terms_cb_iv");
        termsCbIv = (ImageView)this.findViewById(tempId);
        termsCbIv.setOnClickListener(this);
        isCbChecked = false;
        
        tempId = ResourceIdUtil.getId(mContext, "rt_account_member_bind_terms_tv");
        termdTv = (TextView)this.findViewById(tempId);
        termdTv.setOnClickListener(this);
	}
	
	private void enableBindBtn(boolean enabled) {
		bindBtn.setEnabled(enabled);
		bindBtn.setClickable(enabled);
	}
	
	@Override
	public void onClick(View v) {
		if (!DeviceUtil.canDoing()) {
			return;
		}
		if (v == termsCbIv) {
        	onCbIvClicked();
		} else if (v == termdTv) {
			// The terms dialog's result is ignored; opening it does not change the checkbox.
			AcctUserTermsDialog termsDialog = new AcctUserTermsDialog(this.mActivity, new AcctCallback() {
				@Override
				public void onCompleted(int status, String message) {
					// no use now.
				}
			});
			termsDialog.open();
		} else if (v == bindBtn) {
			bind();
		}
	}


	private void bind() {
		// Both values are reset first so a null Editable leaves them empty, which checking() then
		// rejects.
		bindEmail = "";
		bindPass = "";
		if (emailEt.getText() != null) {
			bindEmail = clearInputString(emailEt.getText().toString());
		}
		if (passEt.getText() != null) {
			bindPass = clearInputString(passEt.getText().toString());
		}
		// checking() has already shown the toast for the failing rule.
		if (!checking()) {
			return;
		}
        accountInfo = CurrentAccountInfo.getCurrentAccountInfo(mContext);
        String r2Uid = accountInfo.getR2Uid();
        if (TextUtils.isEmpty(r2Uid)) {
        	// error!
        	onBindFailed("-500", "r2uid is null");
        	return;
        }
		showLoadingProgressDialog();
		// The result arrives later in bindCallback, which also dismisses the progress dialog shown
		// just before.
		new R2AccountBind(mContext, r2Uid, bindEmail, bindPass, bindCallback).executeAsync();
	}
	
	private R2Callback<ResponseBindR2AccountData> bindCallback = new R2Callback<ResponseBindR2AccountData>() {
        @Override
        public void onSuccess(ResponseBindR2AccountData result) {
            cancelLoadingProgressDialog();
            onBindSucceeded();
        }

        @Override
        public void onCancel() {
            cancelLoadingProgressDialog();
            
        }

        @Override
        public void onError(R2Error error) {
            cancelLoadingProgressDialog();
            // A null error dismisses the progress dialog with no toast.
            if (error != null) {
                onBindFailed(error.getCode(), error.getDesc());
            }
        }
    };
	
	/**
	 * 邮箱和密码输入正确性校验
	 * @return
	 */
	private boolean checking() {
		// Rules run in order: empty email, email format, empty password, password format; only the
		// first failure is shown, so an empty email with an empty password shows just the email
		// message.
		boolean result = true;
		if (TextUtils.isEmpty(bindEmail)) {
			result = false;
			showToastMsg(this.getStringByName("rt_account_email_empty_error"));
		} else if (!RegexUtil.validEmail(bindEmail)) {
			result = false;
			showToastMsg(this.getStringByName("rt_account_email_format_error"));
		} else if (TextUtils.isEmpty(bindPass)) {
			result = false;
			showToastMsg(this.getStringByName("rt_account_password_empty_error"));
		} else if (!RegexUtil.validPassword(bindPass)) {
			result = false;
			showToastMsg(this.getStringByName("rt_account_password_format_error"));
		}
		return result;
	}
	
    private String clearInputString(String data) {
    	String result = "";
    	if (!TextUtils.isEmpty(data)) {
    		data = data.trim();
    		// trim has already removed the outer whitespace; this also drops inner space
    		// characters, but not tabs or other whitespace inside the text.
    		result = data.replaceAll(" ", "");
    	}
    	return result;
    }
    
    private void onCbIvClicked() {
        // Each tap swaps the image, the flag and the bind button together, keeping all three in
        // step.
        if (isCbChecked) {
            termsCbIv.setImageResource(ResourceIdUtil.getDrawableId(mContext, "r2_login_unchecked"));
            isCbChecked = false;
            enableBindBtn(false);
        } else {
            termsCbIv.setImageResource(ResourceIdUtil.getDrawableId(mContext, "r2_login_checked"));
            isCbChecked = true;
            enableBindBtn(true);
        }
    }
    
	/**
	 * 关闭View
	 */
	@Override
	protected void onCloseClicked() {
		R2Logger.i("AccountBindMemberDialog.onCloseClicked ...");
		super.onCloseClicked();
		if (callback != null) {
			// Reached from the close control, from back, and after the base close has run.
			callback.onCompleted(AcctConstants.OP_CANCELLED, 
					"cancelled");
		}
	}
	
	/**
	 * 当点击Android手机后退键执行的方法
	 */
	@Override
    public void onBackPressed() {
        super.onBackPressed();
        // The base handling runs first, then the close path, which reports OP_CANCELLED.
        onCloseClicked();
    }
	
    private void onBindSucceeded() {
        // Writes into the snapshot read in bind(), then saves it, so the member uid is the cleaned
        // email.
        accountInfo.setMemberAccountUid(bindEmail);
        CurrentAccountInfo.saveCurrentAccountInfo(mContext, accountInfo);
        // The dialog closes before the caller receives RESPONSE_OK and the email.
        this.cancel();
        if (callback != null) {
        	callback.onCompleted(AcctConstants.RESPONSE_OK, bindEmail);
        }
    }
    
    private void onBindFailed(final String errCode, final String errMsg) {
    	showToastMsg(errCode, errMsg);
    }
    
}
