/*
 * Shows the signed-in account's icon, type label, optional nickname and UID, and sends the top,
 * middle, bottom and customer-service buttons to bind, unbind, logout or support flows.
 * initCurrentView rebuilds the whole view from the stored CurrentAccountInfo each time it runs, so
 * every bind or unbind outcome ends in refreshDialogUI to reload and redraw. The fields r2uid,
 * account_type and accountInfo are the state that every click handler reads. Child dialogs are
 * opened right after hideParentRootView(true), and their callbacks call hideParentRootView(false)
 * before acting on the result. Unbinding runs through unbindTpAccount and unbindCallback, and the
 * upgrade path binds a member account first, then unbinds.
 */
package com.evrania.sdk.acct;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.DeviceUtil;
import com.evrania.sdk.common.utils.MetadataHelper;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.ResourceIdUtil;
import com.evrania.sdk.common.utils.SharedPreferenceUtil;
import com.evrania.sdk.entity.CurrentAccountInfo;
import com.evrania.sdk.entity.R2Error;
import com.evrania.sdk.entity.response.ResponseUnbindThirdPartyUidData;
import com.evrania.sdk.facebook.R2FacebookApi;
import com.evrania.sdk.google.games.R2GoogleGamesApi;
import com.evrania.sdk.r2api.R2SDKAPI;
import com.evrania.sdk.twitter.R2Twitter;

public class AccountManageDialog extends AcctBaseDialog implements View.OnClickListener{
	/**
	 * Scratch holder reused for every resource id lookup in initCurrentView; its value only means
	 * something right after each assignment.
	 */
	private int tempId; 
	private RelativeLayout manageRootLayout;
	private int manageRootLayoutId;
	
	private TextView uidTv;
	private Button topBtn;
	private Button middleBtn;
	private Button bottomBtn;
	private Button customerBtn;
	private ImageView accountIv;
	private TextView loggedTv;
	private TextView nicknameTv;
	
	/**
	 * These three fields are set only in initAccountInfo, on every rebuild, so click handlers see
	 * the account as it was at the last redraw.
	 */
	private volatile String r2uid;
    private volatile String account_type;													  
	private volatile CurrentAccountInfo accountInfo;
	private AcctCallback callback;
	/**
	 * Zero hides the customer-service button; any other value shows it.
	 */
	private int is_chat;
	
	/**
	 * The view is built during construction; callback may be null, and each use of it checks for
	 * that.
	 */
	public AccountManageDialog(Activity activity, AcctCallback callback) {
		super(activity);
		this.callback = callback;
		initCurrentView();
	}

	public void refreshDialogUI() {
		initCurrentView();
	}
	
	@Override
	public void initCurrentView() {

		// Read again on every rebuild, so a changed stored flag takes effect on the next refresh.
		is_chat = SharedPreferenceUtil.getIsChat(mContext);
		initAccountInfo();
		
		// Clearing first keeps repeated rebuilds from stacking layouts; every view field below
		// then points at the fresh instances, so visibility set on an earlier pass never carries
		// over.
		rootRelativeLayout.removeAllViews();
		//inflate the layout
		manageRootLayoutId = ResourceIdUtil.getLayoutId(mContext, "rt_account_manage_view");
		// Inflated with attachToRoot false so the returned view is the RelativeLayout itself,
		// which is then added explicitly.
		manageRootLayout = (RelativeLayout)LayoutInflater.from(mContext).inflate(manageRootLayoutId, rootRelativeLayout,false);
		rootRelativeLayout.addView(manageRootLayout);
		
		tempId = ResourceIdUtil.getId(mContext, "rt_account_manage_acct_icon_iv");
		accountIv = (ImageView)manageRootLayout.findViewById(tempId);
		tempId = ResourceIdUtil.getId(mContext, "rt_account_manage_logged_tv");
		loggedTv = (TextView)manageRootLayout.findViewById(tempId);
		tempId = ResourceIdUtil.getId(mContext, "rt_account_manage_nickname_tv");
		nicknameTv = (TextView)manageRootLayout.findViewById(tempId);
		// Hidden by default; only a branch that has a name to show makes it visible again.
		nicknameTv.setVisibility(View.GONE);
		tempId = ResourceIdUtil.getId(mContext, "rt_account_manage_uid_tv");
		uidTv = (TextView)manageRootLayout.findViewById(tempId);
		//top/middle/bottom button
		tempId = ResourceIdUtil.getId(mContext, "rt_account_manage_top_bt");
		topBtn = (Button)manageRootLayout.findViewById(tempId);
		topBtn.setOnClickListener(this);
		tempId = ResourceIdUtil.getId(mContext, "rt_account_manage_middle_bt");
		middleBtn = (Button)manageRootLayout.findViewById(tempId);
		middleBtn.setOnClickListener(this);
		tempId = ResourceIdUtil.getId(mContext, "rt_account_manage_bottom_bt");
		bottomBtn = (Button)manageRootLayout.findViewById(tempId);
		bottomBtn.setOnClickListener(this);
		tempId = ResourceIdUtil.getId(mContext, "rt_custome_manage_bottom_bt");
		customerBtn = (Button)manageRootLayout.findViewById(tempId);
		customerBtn.setOnClickListener(this);
		if(is_chat == 0) {
			customerBtn.setVisibility(View.GONE);
		}else {
			customerBtn.setVisibility(View.VISIBLE);
		}
		
		//based on account type to customize displayed information
		initViewBasedOnAccountType();		
	}
	
	private void initAccountInfo() {
		accountInfo = CurrentAccountInfo.getCurrentAccountInfo(mContext);
		r2uid = accountInfo.getR2Uid();
		account_type = accountInfo.getType();
	}
	
	private void initViewBasedOnAccountType() {
		
		R2Logger.e("initView account_type = " + account_type);
		R2Logger.e("initView accountInfo = " + accountInfo.toString());
		String prefixStr = "rt_account_manage_nickname_txt";
		// Resolved once and used as "<label>:<name>" by each branch that shows a nickname.
		prefixStr = getStringByName(prefixStr);	
		
		// The constant is the receiver, so a null account_type matches no branch and falls through
		// to the guest display.
		if(AcctConstants.ACCOUNT_TYPE_MEMBER.equalsIgnoreCase(account_type)) {
			int drawableId = ResourceIdUtil.getDrawableId(mContext, "rt_acct_member_circle_icon");
			accountIv.setImageResource(drawableId);
			String showStr = "rt_account_manage_logged_member";
			showStr = getStringByName(showStr);
			loggedTv.setText(showStr);
			//show email address
			nicknameTv.setVisibility(View.VISIBLE);
			// Member accounts always show the nickname row, even when the member uid is empty.
			showStr = prefixStr+":"+accountInfo.getMemberAccountUid();
			nicknameTv.setText(showStr);
		}else if(AcctConstants.ACCOUNT_TYPE_FACEBOOK.equalsIgnoreCase(account_type)) {
			int drawableId = ResourceIdUtil.getDrawableId(mContext, "rt_acct_facebook_circle_icon");
			accountIv.setImageResource(drawableId);
			String showStr = "rt_account_manage_logged_facebook";
			showStr = getStringByName(showStr);
			loggedTv.setText(showStr);
			//show facebook nick-name
			String fbUid = accountInfo.getFbUid();
			// The nickname comes from a preference mapping keyed by the third-party uid; with no
			// stored name the row stays hidden.
			String fbNickname = SharedPreferenceUtil.getFacebookIdNameMapping(mContext, fbUid);
			if(!TextUtils.isEmpty(fbNickname)) {
				nicknameTv.setVisibility(View.VISIBLE);
				showStr = prefixStr+":"+fbNickname;
				nicknameTv.setText(showStr);
			}
		}else if(AcctConstants.ACCOUNT_TYPE_TWITTER.equalsIgnoreCase(account_type)) {
			int drawableId = ResourceIdUtil.getDrawableId(mContext, "rt_acct_twitter_circle_icon");
			accountIv.setImageResource(drawableId);
			String showStr = "rt_account_manage_logged_twitter";
			showStr = getStringByName(showStr);
			loggedTv.setText(showStr);
			//show twitter nick-name
			String twitterUid = accountInfo.getTwitterUid();
			String twitterNickname = SharedPreferenceUtil.getTwitterAccountIdNameMapping(mContext, twitterUid);
			if(!TextUtils.isEmpty(twitterNickname)) {
				nicknameTv.setVisibility(View.VISIBLE);
				showStr = prefixStr+":"+twitterNickname;
				nicknameTv.setText(showStr);
			}
		}else if(AcctConstants.ACCOUNT_TYPE_GOOGLE.equalsIgnoreCase(account_type)) {
			int drawableId = ResourceIdUtil.getDrawableId(mContext, "rt_acct_google_circle_icon");
			accountIv.setImageResource(drawableId);
			String showStr = "rt_account_manage_logged_google";
			showStr = getStringByName(showStr);
			loggedTv.setText(showStr);
			//show google account name
			String googleUid = accountInfo.getGoogleAccountUid();
			String googleEmailAddr = SharedPreferenceUtil.getGoogleAccountIdNameMapping(mContext, googleUid);
			if(!TextUtils.isEmpty(googleEmailAddr)) {
				nicknameTv.setVisibility(View.VISIBLE);
				showStr = prefixStr+":"+googleEmailAddr;
				nicknameTv.setText(showStr);
			}
        }else {
			int drawableId = ResourceIdUtil.getDrawableId(mContext, "rt_acct_guest_circle_icon");
			accountIv.setImageResource(drawableId);
			String showStr = "rt_account_manage_logged_guest";
			showStr = getStringByName(showStr);
			loggedTv.setText(showStr);
			nicknameTv.setVisibility(View.GONE);
        }
		
		// For example r2uid "123" shows "UID:123"; a null r2uid shows "UID:null" through string
		// concatenation.
		String showStr = "UID:"+r2uid;
		uidTv.setText(showStr);
		
		// Order matters: member hides top and middle; any other non-guest type in a listed game
		// hides only middle; Facebook, Google or Twitter otherwise get the unbind label; anything
		// else gets the bind label. For example a Twitter account outside the listed games keeps
		// all buttons and shows unbind.
		if(AcctConstants.ACCOUNT_TYPE_MEMBER.equalsIgnoreCase(account_type)) {
			topBtn.setVisibility(View.GONE);
			middleBtn.setVisibility(View.GONE);
		}else if(!AcctConstants.ACCOUNT_TYPE_GUEST.equalsIgnoreCase(account_type) && isVisibleGame()){
			middleBtn.setVisibility(View.GONE);
		}else if(AcctConstants.ACCOUNT_TYPE_FACEBOOK.equalsIgnoreCase(account_type) ||
				 AcctConstants.ACCOUNT_TYPE_GOOGLE.equalsIgnoreCase(account_type) ||
				 AcctConstants.ACCOUNT_TYPE_TWITTER.equalsIgnoreCase(account_type)) {
			showStr = "rt_acct_manage_unbind_account";
			showStr = getStringByName(showStr);
			middleBtn.setText(showStr);
		}else {
			showStr = "rt_acct_manage_bind_account";
			showStr = getStringByName(showStr);
			middleBtn.setText(showStr);
		}
		
	}
	
	// games whose third-party accounts keep the middle button hidden
	private boolean isVisibleGame() {
		// getGameId is called again for each comparison; a game id outside the list returns false.
		return ("503".equals(MetadataHelper.getGameId(mContext)) ||
				"1003".equals(MetadataHelper.getGameId(mContext)) ||
				"10006".equals(MetadataHelper.getGameId(mContext)) ||
				"10012".equals(MetadataHelper.getGameId(mContext)) ||
				"499".equals(MetadataHelper.getGameId(mContext)));
	}
	
	/**
	 * Closing is reported to the caller as OP_CANCELLED.
	 */
	@Override
	protected void onCloseClicked() {
		super.onCloseClicked();
		if(callback != null) {
			callback.onCompleted(AcctConstants.OP_CANCELLED, "cancelled");
		}
	}
	
	@Override
	public void onBackPressed() {
		// After the base back handling, the same cancellation report as the close icon is sent.
		super.onBackPressed();
		onCloseClicked();
	}
	
	/**
	 * Logs out of the SDK session and of Facebook, Google and Twitter whatever the account type,
	 * closes this dialog, and only then reports OP_LOG_OUT.
	 */
	private void logoutCurrentAccount() {
		R2SDKAPI.getInstance().logout(mActivity);
		R2FacebookApi.logout();
		R2GoogleGamesApi.logoutGoogleAccount(mActivity);
		R2Twitter.getInstance().logout();
		cancel();
		if(callback != null) {
			callback.onCompleted(AcctConstants.OP_LOG_OUT, "logout");
		}
	}
	
	/**
	 * Used by the top button; a non-OK status only restores the parent view and leaves account
	 * data as it was.
	 */
	private AcctCallback bindMemberCallback = new AcctCallback() {
		
		@Override
		public void onCompleted(int status, String msg) {
			hideParentRootView(false);
			if(status == AcctConstants.RESPONSE_OK) {
				handleBindAccountSuccess();
			}			
		}
	};
	
	private void handleBindAccountSuccess() {
		refreshDialogUI();
	}
	
	/**
	 * All three outcomes dismiss the progress dialog first; cancel and error still save
	 * accountInfo and redraw.
	 */
	private R2Callback<ResponseUnbindThirdPartyUidData> unbindCallback = new R2Callback<ResponseUnbindThirdPartyUidData>() {

		@Override
		public void onSuccess(ResponseUnbindThirdPartyUidData data) {
			cancelLoadingProgressDialog();
			handleUnbindTpAccountSuccess(data);
		}

		@Override
		public void onCancel() {
			cancelLoadingProgressDialog();
			// Saving here persists any member uid that bindMemberForUnbindCallback put into
			// accountInfo before the unbind request, even though the unbind itself did not
			// succeed.
			CurrentAccountInfo.saveCurrentAccountInfo(mContext, accountInfo);
			refreshDialogUI();
		}

		@Override
		public void onError(R2Error error) {
			cancelLoadingProgressDialog();
			showToastMsg(error.getCode(), error.getDesc());
			CurrentAccountInfo.saveCurrentAccountInfo(mContext, accountInfo);
			refreshDialogUI();
		}
		
	};

	/**
	 * On success msg carries the new member identifier; it is put into accountInfo in memory, and
	 * it is saved only once unbindCallback runs.
	 */
	private AcctCallback bindMemberForUnbindCallback = new AcctCallback() {
		
		@Override
		public void onCompleted(int status, String msg) {
			hideParentRootView(false);
			if(status == AcctConstants.RESPONSE_OK) {
				R2Logger.e("upgrade successfully, email = "+msg);
				accountInfo.setMemberAccountUid(msg);
				unbindTpAccount();
			}			
		}
	};
	
	@Override
	public void onClick(View v) {
		// When DeviceUtil.canDoing() returns false the click is dropped.
		if(!DeviceUtil.canDoing()) {
			return;
		}
		
		// Compared by reference against the buttons from the latest inflation, which are the ones
		// carrying this listener.
		if(v == topBtn) {
			AccountBindMemberDialog dialog = new AccountBindMemberDialog(mActivity, bindMemberCallback);
			hideParentRootView(true);
			dialog.open();
		}else if(v == middleBtn) {
			//handle the click event
			if(AcctConstants.ACCOUNT_TYPE_FACEBOOK.equalsIgnoreCase(account_type) || 
			   AcctConstants.ACCOUNT_TYPE_GOOGLE.equalsIgnoreCase(account_type) ||
			   AcctConstants.ACCOUNT_TYPE_TWITTER.equalsIgnoreCase(account_type)) {
				showUnbindTpAccountWarningDialog();
			}else if(AcctConstants.ACCOUNT_TYPE_GUEST.equalsIgnoreCase(account_type)){
				AccountBindDialog dialog = new AccountBindDialog(mActivity, new AcctCallback() {
					
					@Override
					public void onCompleted(int status, String msg) {
						hideParentRootView(false);
						if(status == AcctConstants.RESPONSE_OK) {
							R2Logger.i("--- binding is successfull ---");
							handleBindAccountSuccess();
						}						
					}
				});
				hideParentRootView(true);
				dialog.open();
			}
		}else if(v == bottomBtn) {
			// Guests see a warning first; every other type is logged out at once.
			if(AcctConstants.ACCOUNT_TYPE_GUEST.equalsIgnoreCase(account_type)) {
				showLogoutGuestAccountWarningDialog();
			}else {
				logoutCurrentAccount();
			}
		}else if(v == customerBtn) {
			// Opened with a null callback, so its result is not reported back to this dialog.
			new CustomerServiceDialog(mActivity, null).open();
		}
	}
	
	/**
	 * Cancel restores the parent view; confirm logs out, which also cancels this dialog.
	 */
	private void showLogoutGuestAccountWarningDialog() {
		AcctAlertDialog dialog = new AcctAlertDialog(mActivity);
		String warningMsg = "rt_acct_manage_logout_guest_warning";
		warningMsg = getStringByName(warningMsg);
		dialog.setAlertMsg(warningMsg);
		
		dialog.configureCancelBtn(true, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideParentRootView(false);				
			}
		});
		dialog.configureConfirmBtn(true, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				logoutCurrentAccount();				
			}
		});
		
		hideParentRootView(true);
		dialog.open();
	}
	
	/**
	 * Dismissing through the close icon or a cancel restores the parent view; confirm restores it
	 * and unbinds directly; the cancel button, relabeled as upgrade, opens a member bind first and
	 * leaves restoring the parent to bindMemberForUnbindCallback.
	 */
	private void showUnbindTpAccountWarningDialog() {
		AcctAlertDialog dialog = new AcctAlertDialog(mActivity);
		dialog.showCloseIcon();
		dialog.setDialogCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				hideParentRootView(false);				
			}
		});
		String warningMsg = "rt_account_manage_unbind_account_warning";
		warningMsg = getStringByName(warningMsg);
		dialog.setAlertMsg(warningMsg);
		
		String btnText = "rt_account_manage_unbind_confirm";
		btnText = getStringByName(btnText);
		dialog.setConfirmBtnText(btnText);
		dialog.configureConfirmBtn(true, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideParentRootView(false);	
				unbindTpAccount();				
			}
		});
		
		btnText = "rt_account_manage_unbind_upgrade";
		btnText = getStringByName(btnText);
		dialog.setCancelBtnText(btnText);
		dialog.configureCancelBtn(true, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//upgrade to a new evrania account
				bindMemberAccountForUnbind();
			}
		});
		
		hideParentRootView(true);
		dialog.open();
	}
	
	/**
	 * The request names the current third-party type; for any other type nothing is sent and no
	 * progress dialog appears.
	 */
	private void unbindTpAccount() {
		if(AcctConstants.ACCOUNT_TYPE_FACEBOOK.equalsIgnoreCase(account_type)) {
			showLoadingProgressDialog();
			R2SDKAPI.getInstance().unbindThirdPartyUid(mContext, r2uid, AcctConstants.ACCOUNT_TYPE_FACEBOOK, unbindCallback);
		}else if(AcctConstants.ACCOUNT_TYPE_GOOGLE.equalsIgnoreCase(account_type)) {
			showLoadingProgressDialog();
			R2SDKAPI.getInstance().unbindThirdPartyUid(mContext, r2uid, AcctConstants.ACCOUNT_TYPE_GOOGLE, unbindCallback);
		}else if(AcctConstants.ACCOUNT_TYPE_TWITTER.equalsIgnoreCase(account_type)) {
			showLoadingProgressDialog();
			R2SDKAPI.getInstance().unbindThirdPartyUid(mContext, r2uid, AcctConstants.ACCOUNT_TYPE_TWITTER, unbindCallback);
		}					
	}
	
	/**
	 * Logs out of and clears only the uid of the current provider, then saves and redraws from the
	 * stored account info.
	 */
	private void handleUnbindTpAccountSuccess(ResponseUnbindThirdPartyUidData responseData) {
		R2Logger.e("AcctManageDialog.handleUnbindTpAccountSuccess called ...");
		if(AcctConstants.ACCOUNT_TYPE_FACEBOOK.equalsIgnoreCase(account_type)) {
			R2SDKAPI.getInstance().logoutFacebookAccount();
			accountInfo.setFbUid("");
		}else if(AcctConstants.ACCOUNT_TYPE_GOOGLE.equalsIgnoreCase(account_type)) {
			R2SDKAPI.getInstance().logoutGoogleAccount(mActivity);
			accountInfo.setGoogleAccountUid("");
		}else if(AcctConstants.ACCOUNT_TYPE_TWITTER.equalsIgnoreCase(account_type)) {
			R2SDKAPI.getInstance().logoutTwitterAccount();
			accountInfo.setTwitterUid("");
		}
		CurrentAccountInfo.saveCurrentAccountInfo(mContext, accountInfo);
		refreshDialogUI();
	}
	
	/**
	 * The upgrade path: after a successful member bind, bindMemberForUnbindCallback calls
	 * unbindTpAccount.
	 */
	private void bindMemberAccountForUnbind() {
		AccountBindMemberDialog dialog = new AccountBindMemberDialog(mActivity, bindMemberForUnbindCallback);
		hideParentRootView(true); 
		dialog.open();
	}
}
