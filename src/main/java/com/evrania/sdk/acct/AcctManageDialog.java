/*
 * Shows the current account inside the base dialog's root layout and lets the user log out, bind a
 * guest account, or unbind a linked third-party account. initCurrentView rereads the stored
 * account info, re-inflates the content and hands off to initViewBasedOnAccountType. That method
 * picks the icon, the optional nickname line and the right button's label from the account type
 * and the source the dialog was opened from. onClick opens a confirmation alert or a bind dialog,
 * hiding this dialog's root view while the child dialog is open. Unbinding is an asynchronous SDK
 * call whose callback clears the linked uid, saves the account info and rebuilds the view; the
 * AcctCallback is told about close (OP_CANCELLED) and logout (OP_LOG_OUT).
 */
package com.evrania.sdk.acct;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.DeviceUtil;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.ResourceIdUtil;
import com.evrania.sdk.common.utils.SharedPreferenceUtil;
import com.evrania.sdk.entity.CurrentAccountInfo;
import com.evrania.sdk.entity.R2Error;
import com.evrania.sdk.entity.response.ResponseUnbindThirdPartyUidData;
import com.evrania.sdk.r2api.R2SDKAPI;

public class AcctManageDialog extends AcctBaseDialog implements View.OnClickListener{
	/**
	 * Copied from accountInfo on each refresh and compared case-insensitively with the account
	 * type constants to choose the icon, the buttons and the click actions.
	 */
	private volatile String account_type;
	private volatile String r2uid;
	/**
	 * Set once in the constructor; when it equals ACCOUNT_MANAGEMENT_SOURCE_OUT, third-party
	 * accounts get no unbind button.
	 */
	private volatile String manage_source;
	/**
	 * Scratch value reused for every resource id lookup in initCurrentView.
	 */
	private int tempId;
	private int manageRootLayoutId;
	private RelativeLayout manageRootLayout;
	private TextView loggedTv;
	private ImageView accountIv;
	private TextView uidTv;
	private TextView nicknameTv;
	private Button leftBtn;
	private Button rightBtn;
	/**
	 * Snapshot of the stored current account, replaced on every initCurrentView; a successful
	 * unbind edits it and saves it back.
	 */
	private volatile CurrentAccountInfo accountInfo;
	private AcctCallback callback;
	
	
	/**
	 * Has to run before the views are filled, because initViewBasedOnAccountType reads r2uid,
	 * account_type and accountInfo.
	 */
	private void initAccountInfo()
	{
		accountInfo = CurrentAccountInfo.getCurrentAccountInfo(mContext);
		
		r2uid = accountInfo.getR2Uid();
		account_type = accountInfo.getType();
		
	}
	
	/**
	 * The content is built right away, so the dialog already shows the current account when it is
	 * opened.
	 */
	public AcctManageDialog(Activity activity, String openSource, AcctCallback acctCallback)
	{
		super(activity);
		
		this.manage_source = openSource;
		this.callback = acctCallback;
		
		initCurrentView();
	}
	
	/**
	 * Rebuilds the whole content from freshly read account info; the bind and unbind success paths
	 * call it after the stored account changes.
	 */
	public void refreshDialogUI() {
		initCurrentView();
	}
	
	@Override
	public void initCurrentView()
	{
		initAccountInfo();
		
		// Clearing first stops repeated refreshes from stacking a second copy of the content.
		rootRelativeLayout.removeAllViews();
		
		manageRootLayoutId = ResourceIdUtil.getLayoutId(mContext, "rt_acct_manage_view");
		// attachToRoot is false so the parent supplies the layout params, and the view is attached
		// on the next line.
		manageRootLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(manageRootLayoutId, rootRelativeLayout, false);
		rootRelativeLayout.addView(manageRootLayout);
		
		tempId = ResourceIdUtil.getId(mContext, "rt_acct_manage_acct_icon_iv");
		accountIv = (ImageView)manageRootLayout.findViewById(tempId);
		
		tempId = ResourceIdUtil.getId(mContext, "rt_acct_manage_uid_tv");
		uidTv = (TextView)manageRootLayout.findViewById(tempId);
		
		tempId = ResourceIdUtil.getId(mContext, "rt_acct_manage_nickname_tv");
		nicknameTv = (TextView)manageRootLayout.findViewById(tempId);
		// Hidden by default; only a third-party account with a stored nickname shows it again.
		nicknameTv.setVisibility(View.GONE);
		
		tempId = ResourceIdUtil.getId(mContext, "rt_acct_manage_logged_tv");
		loggedTv = (TextView)manageRootLayout.findViewById(tempId);
		
		tempId = ResourceIdUtil.getId(mContext, "rt_acct_manage_left_bt");
		leftBtn = (Button)manageRootLayout.findViewById(tempId);
		String strLogout = getStringByName("rt_acct_manage_logout");
		leftBtn.setText(strLogout);
		leftBtn.setOnClickListener(this);
		
		tempId = ResourceIdUtil.getId(mContext, "rt_acct_manage_right_bt");
		rightBtn = (Button)manageRootLayout.findViewById(tempId);
		// Hidden by default; initViewBasedOnAccountType decides whether it appears and with which
		// label.
		rightBtn.setVisibility(View.GONE);
		rightBtn.setOnClickListener(this);
		
		initViewBasedOnAccountType();
	}
	
	private void initViewBasedOnAccountType()
	{
		int drawableId = -1;
		
		// String concatenation turns a null r2uid into the text "UID:null".
		String strUid = "UID:" + r2uid;
		uidTv.setText(strUid);
		
		String strLoggedIn = getStringByName("rt_acct_manage_logged_in");
		loggedTv.setText(strLoggedIn);
		
		if(AcctConstants.ACCOUNT_TYPE_FACEBOOK.equalsIgnoreCase(account_type))
		{
			drawableId = ResourceIdUtil.getDrawableId(mContext, "rt_acct_facebook_type");
			accountIv.setImageResource(drawableId);
			
			String fbUid = accountInfo.getFbUid();
			// The nickname comes from a locally stored id-to-name mapping, so the line stays
			// hidden when nothing was saved for this uid.
			String fNickName = SharedPreferenceUtil.getFacebookIdNameMapping(mContext, fbUid);
			if(!TextUtils.isEmpty(fNickName))
			{
				String strNickname = "Facebook:" + fNickName;
				nicknameTv.setVisibility(View.VISIBLE);
				nicknameTv.setText(strNickname);
			}
		}
		else if(AcctConstants.ACCOUNT_TYPE_GOOGLE.equalsIgnoreCase(account_type))
		{
			drawableId = ResourceIdUtil.getDrawableId(mContext, "rt_acct_google_type");
			accountIv.setImageResource(drawableId);
			
			
			String googleUid = accountInfo.getGoogleAccountUid();
			String googleNickName = SharedPreferenceUtil.getGoogleAccountIdNameMapping(mContext, googleUid);
			if(!TextUtils.isEmpty(googleNickName))
			{
				String strNickname = "Google:" + googleNickName;
				nicknameTv.setVisibility(View.VISIBLE);
				nicknameTv.setText(strNickname);
			}
		}
		else
		{
			// Any type other than the two third-party types, including an unknown type, gets the
			// guest icon.
			drawableId = ResourceIdUtil.getDrawableId(mContext, "rt_acct_guest_type");
			accountIv.setImageResource(drawableId);
		}
		
		// Right button rules: FACEBOOK or GOOGLE shows "unbind" unless the source is OUT, GUEST
		// shows "bind", and any other type hides it. For example, type GOOGLE with source OUT
		// leaves only the logout button.
		if(AcctConstants.ACCOUNT_TYPE_FACEBOOK.equalsIgnoreCase(account_type))
		{
			if(AcctConstants.ACCOUNT_MANAGEMENT_SOURCE_OUT.equalsIgnoreCase(manage_source))
			{
				rightBtn.setVisibility(View.GONE);
			}
			else
			{
				String strUnbindThirdParty = getStringByName("rt_acct_manage_unbind_account");
				rightBtn.setVisibility(View.VISIBLE);
				rightBtn.setText(strUnbindThirdParty);
			}
		}
		else if(AcctConstants.ACCOUNT_TYPE_GOOGLE.equalsIgnoreCase(account_type))
		{
			if(AcctConstants.ACCOUNT_MANAGEMENT_SOURCE_OUT.equalsIgnoreCase(manage_source))
			{
				rightBtn.setVisibility(View.GONE);
			}
			else
			{
				String strUnbindThirdParty = getStringByName("rt_acct_manage_unbind_account");
				rightBtn.setVisibility(View.VISIBLE);
				rightBtn.setText(strUnbindThirdParty);
			}
		}
		else if(AcctConstants.ACCOUNT_TYPE_GUEST.equalsIgnoreCase(account_type))
		{
			String strBindAcct = getStringByName("rt_acct_manage_bind_account");
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setText(strBindAcct);
		}
		else
		{
			rightBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Closing without taking an action reports OP_CANCELLED to the caller after the base class has
	 * handled the close.
	 */
	@Override
	protected void onCloseClicked() {
		super.onCloseClicked();
		
		if(callback != null)
		{
			callback.onCompleted(AcctConstants.OP_CANCELLED, "cancelled");
		}
	}
	
	/**
	 * Order: SDK logout, then dismiss this dialog, then report OP_LOG_OUT, so the dialog is
	 * already gone when the caller hears about it.
	 */
	private void logoutCurrentAccount()
	{
		R2SDKAPI.getInstance().logout(mActivity);
		
		this.cancel();
		
		if(callback != null)
		{
			callback.onCompleted(AcctConstants.OP_LOG_OUT, "logout");
		}
	}
	
	/**
	 * Only guest accounts reach this confirmation. Cancel shows the manage view again; confirm
	 * goes on to logoutCurrentAccount, which closes this dialog.
	 */
	private void showLogoutGuestAccountWarningDialog()
	{
		AcctAlertDialog alertDialog = new AcctAlertDialog(mActivity);
		alertDialog.setAlertMsg(getStringByName("rt_acct_manage_logout_guest_warning"));
		alertDialog.configureCancelBtn(true, new View.OnClickListener(){
			public void onClick(View v) {
				hideParentRootView(false);
			}
		});
		alertDialog.configureConfirmBtn(true, new View.OnClickListener(){
			public void onClick(View v) {
				logoutCurrentAccount();
			}
		});
		
		hideParentRootView(true);
		alertDialog.open();
	}
	
	/**
	 * Unlike the guest alert, confirm first shows the manage view again and then starts the unbind
	 * request.
	 */
	private void showUnbindTpAccountWarningDialog()
	{
		AcctAlertDialog alertDialog = new AcctAlertDialog(mActivity);
		alertDialog.setAlertMsg(getStringByName("rt_acct_manage_unbind_account_warning"));
		alertDialog.configureCancelBtn(true, new View.OnClickListener(){
			public void onClick(View v) {
				hideParentRootView(false);
			}
		});
		alertDialog.configureConfirmBtn(true, new View.OnClickListener(){
			public void onClick(View v) {
				hideParentRootView(false);
				unbindTpAccount();
			}
		});
		
		hideParentRootView(true);
		alertDialog.open();
	}
	
	/**
	 * Only the two third-party types start a request. For any other type nothing happens and no
	 * loading dialog appears. The result arrives through unbindCallback.
	 */
	private void unbindTpAccount()
	{
		if(AcctConstants.ACCOUNT_TYPE_FACEBOOK.equalsIgnoreCase(account_type))
		{
			showLoadingProgressDialog();
			R2SDKAPI.getInstance().unbindThirdPartyUid(mContext, r2uid, AcctConstants.ACCOUNT_TYPE_FACEBOOK, unbindCallback);
		}
		else if(AcctConstants.ACCOUNT_TYPE_GOOGLE.equalsIgnoreCase(account_type))
		{
			showLoadingProgressDialog();
			R2SDKAPI.getInstance().unbindThirdPartyUid(mContext, r2uid, AcctConstants.ACCOUNT_TYPE_GOOGLE, unbindCallback);
		}
	}
	
	/**
	 * Signs out the provider's local session, blanks the matching linked uid, saves the edited
	 * account info and rebuilds the dialog from the saved state.
	 */
	private void handleUnbindTpAccountSuccess(ResponseUnbindThirdPartyUidData result)
	{
		R2Logger.e("AcctManageDialog.handleUnbindTpAccountSuccess called ...");
		
		if(AcctConstants.ACCOUNT_TYPE_FACEBOOK.equalsIgnoreCase(account_type))
		{
			R2SDKAPI.getInstance().logoutFacebookAccount();
			
			accountInfo.setFbUid("");
		}
		else if(AcctConstants.ACCOUNT_TYPE_GOOGLE.equalsIgnoreCase(account_type))
		{
			
			R2SDKAPI.getInstance().logoutGoogleAccount(mActivity);
			
			accountInfo.setGoogleAccountUid("");
		}
		
		CurrentAccountInfo.saveCurrentAccountInfo(mContext, accountInfo);
		
		refreshDialogUI();
	}

	@Override
	public void onClick(View v) {
		
		
		// Every click is checked through DeviceUtil.canDoing first; when it returns false the
		// click is dropped.
		if(!DeviceUtil.canDoing()) {
			return ;
		}
		
		// The buttons are matched by identity. This works because initCurrentView reassigns both
		// fields to the current views on every refresh.
		if(v == leftBtn)
		{
			if(AcctConstants.ACCOUNT_TYPE_GUEST.equalsIgnoreCase(account_type))
			{
				showLogoutGuestAccountWarningDialog();
			}
			else
			{
				logoutCurrentAccount();
			}
		}
		else if(v == rightBtn)
		{
			if(AcctConstants.ACCOUNT_TYPE_FACEBOOK.equalsIgnoreCase(account_type))
			{
				showUnbindTpAccountWarningDialog();
			}
			else if(AcctConstants.ACCOUNT_TYPE_GOOGLE.equalsIgnoreCase(account_type))
			{
				showUnbindTpAccountWarningDialog();
			}
			else if(AcctConstants.ACCOUNT_TYPE_GUEST.equalsIgnoreCase(account_type))
			{
				// The bind dialog reports back here. The manage view reappears whatever the
				// result, but only RESPONSE_OK leads to a refresh.
				AcctBindDialog acctBindDialog = new AcctBindDialog(mActivity, new AcctCallback() {
					
					public void onCompleted(int code, String type) {
						
						hideParentRootView(false);
						
						if(code == AcctConstants.RESPONSE_OK)
						{
							R2Logger.i("--- binding is successfull ---");
							
							handleBindAccountSuccess(code, type);
						}
					}
				});
				
				hideParentRootView(true);
				acctBindDialog.open();
			}
		}
	}
	
	/**
	 * Both arguments go unused; the refresh rereads the stored account info.
	 */
	private void handleBindAccountSuccess(int callbackCode, String strBindedAccountType)
	{
		refreshDialogUI();
	}
	
	/**
	 * Every outcome closes the loading dialog first. Success continues to
	 * handleUnbindTpAccountSuccess, an error shows its description as a toast, and a cancel does
	 * nothing more.
	 */
	private R2Callback<ResponseUnbindThirdPartyUidData> unbindCallback = new R2Callback<ResponseUnbindThirdPartyUidData>(){

		public void onSuccess(ResponseUnbindThirdPartyUidData result) {
			cancelLoadingProgressDialog();
			
			handleUnbindTpAccountSuccess(result);
		}

		public void onCancel() {
			cancelLoadingProgressDialog();
		}

		public void onError(R2Error error) {
			cancelLoadingProgressDialog();
			showToastMsg(error.getDesc());
		}
	};
	
}
