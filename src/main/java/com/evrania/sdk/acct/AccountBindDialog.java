/*
 * Shows a dialog that lets an account that already has an R2 uid link a Facebook, Google or
 * Twitter identity. The layout is inflated into the base dialog's root layout, and the three
 * button containers share one click handler. A click reads the stored account info, logs out of
 * the chosen provider, shows a progress dialog and starts the bind through R2SDKAPI with the
 * shared bindCallback. The click stores the account snapshot and the chosen type in fields; on
 * success the callback reads them to write the returned uid into the matching field, save it,
 * close the dialog and report to the caller.
 */
package com.evrania.sdk.acct;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.evrania.sdk.common.utils.DeviceUtil;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.ResourceIdUtil;
import com.evrania.sdk.entity.CurrentAccountInfo;
import com.evrania.sdk.entity.response.ResponseBindThirdPartyUidData;
import com.evrania.sdk.r2api.R2SDKAPI;
import com.evrania.sdk.r2api.callback.R2APICallback;
import com.evrania.sdk.twitter.R2Twitter;

/**
 * Account Binning
 * need already logined
 */
public class AccountBindDialog extends AcctBaseDialog implements View.OnClickListener {
	private RelativeLayout								bindRootLayout;
	private int											bindRootLayoutId;
    private RelativeLayout								bindFacebookLayout;
    private RelativeLayout								bindGoogleLayout;
    private RelativeLayout                              bindTwitterLayout;
	private AcctCallback								callback;
    /**
     * Reused holder for each view id looked up in initCurrentView; it means nothing after that
     * method returns.
     */
    private int											tempId; /** only temp usage */
    /**
     * Replaced on every click in onClick and read later by onBindSucceeded, so a successful bind
     * writes into the snapshot taken by the click that started it.
     */
    private volatile CurrentAccountInfo accountInfo;
    /**
     * Set just before each bind call and compared in onBindSucceeded to pick the uid setter; if
     * another button is clicked before the first callback arrives, the later type is the one read.
     */
    private volatile String                             currentBindType;
    
	/**
	 * default constructor
	 * @param activity
	 */
	public AccountBindDialog(Activity activity, AcctCallback bindCallback) {
		super(activity);
		callback = bindCallback;
		initCurrentView();
	}
	
	/**
	 * 初始化当前View的一些信息
	 */
	@Override
	public void initCurrentView() {
		// Layouts and ids are looked up by resource name at runtime through ResourceIdUtil rather
		// than by generated constants.
		bindRootLayoutId = ResourceIdUtil.getLayoutId(mContext, "rt_account_bind_view");
		bindRootLayout = (RelativeLayout)LayoutInflater.from(mContext).inflate(this.bindRootLayoutId, this.rootRelativeLayout, false);
		this.rootRelativeLayout.addView(bindRootLayout);
		
		// initialize the widgets.
    	tempId = ResourceIdUtil.getId(mContext, "rt_account_bind_google_bt_container");
        bindGoogleLayout = (RelativeLayout)bindRootLayout.findViewById(tempId);
        bindGoogleLayout.setOnClickListener(this);
        
        tempId = ResourceIdUtil.getId(mContext, "rt_account_bind_facebook_bt_container");
        bindFacebookLayout = (RelativeLayout)bindRootLayout.findViewById(tempId);
        bindFacebookLayout.setOnClickListener(this);
        
        tempId = ResourceIdUtil.getId(mContext, "rt_account_bind_twitter_bt_container");
        bindTwitterLayout = (RelativeLayout)bindRootLayout.findViewById(tempId);
        bindTwitterLayout.setOnClickListener(this);
        
        // The Twitter container is only made visible here, never hidden, so when R2Twitter reports
        // its API unused the layout's own visibility applies.
        if (R2Twitter.getInstance().isR2TwitterApiUsed()) {
            bindTwitterLayout.setVisibility(View.VISIBLE);
        }
	}
    
	/**
	 * 关闭View
	 */
	@Override
	public void onCloseClicked() {
		super.onCloseClicked();
		// Runs after the base close, so the caller gets OP_CANCELLED whether close or back was
		// used.
		onBindCancelled();
	}
	
	/**
	 * 当点击Android手机后退键执行的方法
	 */
	@Override
    public void onBackPressed() {
        super.onBackPressed();
        onCloseClicked();
    }
	
	@Override
	public void onClick(View v) {
		// When DeviceUtil.canDoing() returns false the click is dropped with no feedback.
		if (!DeviceUtil.canDoing()) {
			return;
		}
        accountInfo = CurrentAccountInfo.getCurrentAccountInfo(mContext);
        String r2Uid = accountInfo.getR2Uid();
        // With an empty or null uid, only a toast with code -500 is shown; the dialog stays open
        // and the caller is not told.
        if (TextUtils.isEmpty(r2Uid)) {
        	// error!
        	onBindFailed(-500, "r2uid is null");
        	return;
        }
		if (v == bindFacebookLayout) {
            currentBindType = AcctConstants.ACCOUNT_TYPE_FACEBOOK;
            // Each branch ends the provider's current session first, then shows the progress
            // dialog that bindCallback dismisses, then starts the bind.
            R2SDKAPI.getInstance().logoutFacebookAccount();
            showLoadingProgressDialog();
            R2SDKAPI.getInstance().bindFacebook(mActivity, r2Uid, bindCallback);
		} else if (v == bindGoogleLayout) {
            currentBindType = AcctConstants.ACCOUNT_TYPE_GOOGLE;
            R2SDKAPI.getInstance().logoutGoogleAccount(mActivity);
            showLoadingProgressDialog();
            R2SDKAPI.getInstance().bindGoogleAccount(mActivity, r2Uid, bindCallback);
		} else if (v == bindTwitterLayout) {
            currentBindType = AcctConstants.ACCOUNT_TYPE_TWITTER;
            R2SDKAPI.getInstance().logoutTwitterAccount();
            showLoadingProgressDialog();
            R2SDKAPI.getInstance().bindTwitter(mActivity, r2Uid, bindCallback);
        }
	}
	
    /**
     * Success needs both RESPONSE_OK and a non-null payload; RESPONSE_OK with a null payload goes
     * to the failure toast with that code.
     */
    private R2APICallback<ResponseBindThirdPartyUidData> bindCallback = new R2APICallback<ResponseBindThirdPartyUidData>() {

		@Override
		public void onCompleted(int code, String message, ResponseBindThirdPartyUidData object) {
			cancelLoadingProgressDialog();
			if (code == AcctConstants.RESPONSE_OK && object != null) {
                onBindSucceeded(object);
			} else {
				onBindFailed(code, message);
			}
		}
	};

    /**
     * Stores the returned third-party uid only for a recognised bind type; an unmatched type still
     * saves and reports success without changing any uid.
     */
    private void onBindSucceeded(ResponseBindThirdPartyUidData bindData) {
    	R2Logger.i("AcctBindDialog.onBindSucceeded called..");
        String inputTPUid = bindData.getInputTPUid();
        if (AcctConstants.ACCOUNT_TYPE_FACEBOOK.equalsIgnoreCase(currentBindType)) {
        	accountInfo.setFbUid(inputTPUid);
        } else if (AcctConstants.ACCOUNT_TYPE_GOOGLE.equalsIgnoreCase(currentBindType)) {
        	accountInfo.setGoogleAccountUid(inputTPUid);
        } else if (AcctConstants.ACCOUNT_TYPE_TWITTER.equalsIgnoreCase(currentBindType)) {
            accountInfo.setTwitterUid(inputTPUid);
        }
        CurrentAccountInfo.saveCurrentAccountInfo(mContext, accountInfo);
        // The dialog is closed before the caller is told, so the caller's callback runs after this
        // dialog is gone.
        this.cancel();
        if (callback != null) {
        	callback.onCompleted(AcctConstants.RESPONSE_OK, currentBindType);
        }
    }
    
    private void onBindFailed(int errCode, String errMsg) {
    	// The numeric code is shown as text, for example -500 becomes "-500".
    	showToastMsg(String.valueOf(errCode), errMsg);
    }
    
    private void onBindCancelled() {
        if (callback != null) {
        	callback.onCompleted(AcctConstants.OP_CANCELLED, "cancelled");
        }
    }
}
