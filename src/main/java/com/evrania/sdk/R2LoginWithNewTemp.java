package com.evrania.sdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;

import com.evrania.sdk.acct.AcctConstants;
import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.LoginInfoUpdateUtil;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.R2LoginTokenUtil;
import com.evrania.sdk.common.utils.R2NewTempLoginUtil;
import com.evrania.sdk.common.utils.R2SdkAsyncTask;
import com.evrania.sdk.common.utils.UUIDFactory;
import com.evrania.sdk.config.R2Constants;
import com.evrania.sdk.config.R2RequestURL;
import com.evrania.sdk.entity.R2Error;
import com.evrania.sdk.entity.response.ResponseLoginData;
import com.evrania.sdk.widget.R2LoadingView;

import java.io.File;

/**
 * Logs in as a temporary user, using the stored temp login id or the saved login token, and
 * reports exactly one result through loginCallback on the main thread.
 */
public class R2LoginWithNewTemp {
	// These are a set of variables which is used to control the logic flow.
	private volatile boolean isCancelled = false;
	private volatile boolean cancelledWithQuit = true;// ensure onCancel() is
														// only callback once
	private R2LoadingView dialog;
	private boolean isProgressDialogUsed = true;

	public Activity mainActivity;
	public R2Callback<ResponseLoginData> loginCallback;
	R2SdkAsyncTask<ResponseLoginData> loginWithR2SdkAsyncTask = null;
	private R2Error r2Error;
	private Handler handler;
	private ResponseLoginData responseLoginData = null;

	private String requestThridPartyUidType;
	private String r2LoginToken;

	private boolean isSaveLoginToken;
	private boolean isLoginInGame;
	private R2Login r2Login;

	public R2LoginWithNewTemp(Activity act, R2Callback<ResponseLoginData> tempLoginListener) {
		this.mainActivity = act;
		this.loginCallback = tempLoginListener;
		this.requestThridPartyUidType = AcctConstants.ACCOUNT_TYPE_GUEST;
		// Bound to the main looper, so every callback runs on the UI thread whichever thread the
		// result arrives on.
		this.handler = new Handler(mainActivity.getMainLooper());
		this.r2Error = new R2Error();
	}

	public R2LoginWithNewTemp(Activity act, boolean isSaveLoginToken,
			R2Callback<ResponseLoginData> tempLoginListener) {
		this(act, tempLoginListener);
		this.isSaveLoginToken = isSaveLoginToken;
	}

	public R2LoginWithNewTemp(Activity act, boolean isSaveLoginToken,
			boolean isLoginInGame,
			R2Callback<ResponseLoginData> tempLoginListener) {
		this(act, isSaveLoginToken, tempLoginListener);
		this.isLoginInGame = isLoginInGame;
	}

	public boolean isProgressDialogUsed() {
		return isProgressDialogUsed;
	}

	public void setProgressDialogUsed(boolean isProgressDialogUsed) {
		this.isProgressDialogUsed = isProgressDialogUsed;
	}

	private void showSystemDefaultProgressDialog() {
		// Reset first, so that a cancel of an earlier dialog does not stop this attempt.
		isCancelled = false;
		cancelledWithQuit = true;
		if (!isProgressDialogUsed)// not use SystemDefaultProgressDialog
			return;

		if (dialog != null) {
			// The old dialog's cancel listener is removed first: it would run later, after this
			// reset, and report onCancel; replacing a dialog is not a user cancel.
			dialog.setOnCancelListener(null);
			dialog.cancel();
			dialog = null;
		}
		dialog = new R2LoadingView(mainActivity);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				isCancelled = true;// avoid progressDialog dismissal causes
									// calling above task onCancelled or
									// onPostExecute()
				R2Logger.e("progressDialog is cancelled,now isCancelled = true");
				if (cancelledWithQuit) {
					handler.post(new Runnable() {
						public void run() {
							loginCallback.onCancel();
						}
					});
				}
			}
		});

		dialog.show();
	}

	private void cancelSystemDefaultProgressDialog() {
		if (!isProgressDialogUsed)
			return;

		if (dialog != null) {
			dialog.cancel();
		}
	}

	public void doLogin() {
		showSystemDefaultProgressDialog();
		if (isCancelled)
			return;

		r2Login = new R2Login(mainActivity.getApplicationContext(), null);

		// Both the token and the temp id are deleted, so getTempLoginId generates a new UUID and
		// the server sees a new temp user.
		if (isLoginInGame) {// need login as new temp user in real, so DEL the
							// saved login token and tempLoginId, including from
							// sdcard and app file system
			deleteLoginToken();
			// Must run before doTempLogin, which reuses any temp id it still finds stored.
			deleteTempLoginId();
			doTempLogin();

		} else {// check the existing login token

			r2LoginToken = R2LoginTokenUtil
					.getLoginToken(mainActivity.getApplicationContext());
			// A null or empty token falls back to a temp login.
			if (TextUtils.isEmpty(r2LoginToken))
				// don't saved login token yet
				doTempLogin();
			else
				// use the saved login token
				doTokenLogin();

		}
	}

	private void doTempLogin() {

		String tempLoginId = getTempLoginId();
		R2Logger.e("doNewTempLogin() is called, tempLoginId = " + tempLoginId);
		r2Login.initThirdPartyUidLoginData(tempLoginId,
				requestThridPartyUidType);
		r2Login.setRequestUrl(getNewLoginRequestURL());
		doRequest();
	}

	private void doTokenLogin() {
		R2Logger.d("doTokenLogin is called");
		r2Login.initTokenLoginData(r2LoginToken, "", "");
		r2Login.setRequestUrl(getNewLoginRequestURL());
		doRequest();
	}

	private void doRequest() {
		// Only one request is in flight; any earlier task is cancelled and dropped first.
		if (loginWithR2SdkAsyncTask != null) {
			loginWithR2SdkAsyncTask.cancel(true);
			loginWithR2SdkAsyncTask = null;
		}
		if (isCancelled)
			return;
		loginWithR2SdkAsyncTask = new R2SdkAsyncTask<ResponseLoginData>() {
			@Override
			public Activity getOwnerActivity() {
				return mainActivity;
			}

			@Override
			protected ResponseLoginData doInBackground() {
				// A null r2Login yields a null result, which handleResponse reports as the "-404"
				// network error.
				if (r2Login != null)
					return r2Login.executeSync();
				return null;
			}

			@Override
			protected void onPostExecute(ResponseLoginData result) {
				handleResponse(result);
			}

			// Left empty; a user cancel is reported by the dialog listener, so a cancelled task
			// reports nothing.
			@Override
			protected void onCancelled() {

			}

		};

		loginWithR2SdkAsyncTask.execute();

	}

	/**
	 * A null result maps to "-404". Only code "0" is success. A null code becomes "", never
	 * matches "0", and is sent to onError with an empty code.
	 */
	private void handleResponse(ResponseLoginData result) {
		// A response that arrives after the user cancelled is dropped, since onCancel has already
		// been posted.
		if (isCancelled)
			return;
		responseLoginData = result;
		if (responseLoginData == null) {
			R2Logger.e("Login Failed [network problems]");
			r2Error.setCode("-404");
			r2Error.setDesc("network problems");
			quitOnError();
			return;
		}
		R2Logger.e("Login Succeeded - " + responseLoginData.toString());
		String code = responseLoginData.getCode();
		String errInfo = responseLoginData.getMsg();
		code = (code == null) ? "" : code;
		errInfo = (errInfo == null) ? "" : errInfo;

		if ("0".equals(code)) {

			try {
				R2Logger.i("r2 uid = " + responseLoginData.getR2Uid());
				R2Logger.i("login token received = "
						+ !TextUtils.isEmpty(responseLoginData.getToken()));
				R2Logger.i("fb uid = " + responseLoginData.getFBUid());
				R2Logger.i("gp uid = " + responseLoginData.getGPUid());
				R2Logger.i("bound r2 account = "
						+ responseLoginData.getBoundR2Account());
				R2Logger.i("r2 username = "
						+ responseLoginData.getR2UserName());
				R2Logger.i("r2 email account = "
						+ responseLoginData.getR2EmailAccount());

				// Without this flag nothing is stored, so a later doLogin finds no token and logs
				// in with the temp id again.
				if (isSaveLoginToken) {

					// store the login info and the valid login token locally
					R2Logger.i("Login Successfully,get the valid token and save or update it now");
					LoginInfoUpdateUtil.update(
							mainActivity.getApplicationContext(),
							responseLoginData);
					R2LoginTokenUtil
							.saveOrUpdateLoginToken(
									mainActivity.getApplicationContext(),
									responseLoginData.getToken());

				}
				quitOnSuccess();
			} catch (Exception e) {
				e.printStackTrace();
				// A failure while logging or saving is reported as onCancel, not onError.
				quitOnCancel();
			}

		} else {
			r2Error.setCode(code);
			r2Error.setDesc(errInfo);
			quitOnError();
		}
	}

	/**
	 * Each quit method sets cancelledWithQuit to false before cancelling the dialog. The listener
	 * still marks isCancelled but does not also post onCancel, so the caller gets one callback. A
	 * runnable that finds the user already cancelled reports nothing, since the listener has
	 * reported onCancel.
	 */
	private void quitOnSuccess() {
		if (isCancelled)
			return;
		handler.post(new Runnable() {
			public void run() {
				if (isCancelled)
					return;
				cancelledWithQuit = false;
				cancelSystemDefaultProgressDialog();
				loginCallback.onSuccess(responseLoginData);
			}
		});

	}

	private void quitOnError() {
		if (isCancelled)
			return;
		handler.post(new Runnable() {
			public void run() {
				if (isCancelled)
					return;
				cancelledWithQuit = false;
				cancelSystemDefaultProgressDialog();
				loginCallback.onError(r2Error);
			}
		});
	}

	private void quitOnCancel() {
		if (isCancelled)
			return;
		handler.post(new Runnable() {
			public void run() {
				if (isCancelled)
					return;
				cancelledWithQuit = false;
				cancelSystemDefaultProgressDialog();
				loginCallback.onCancel();
			}
		});
	}

	/**
	 * Reuses the stored id, generates a UUID only when none is stored, and writes the id back
	 * every time.
	 */
	private String getTempLoginId() {
		String tempLoginId = R2NewTempLoginUtil.getTempLoginId(mainActivity
				.getApplicationContext());
		if (TextUtils.isEmpty(tempLoginId)) {
			tempLoginId = generateTempLoginId();
		}
		// save tempLoginId to local
		R2NewTempLoginUtil.saveTempLoginId(mainActivity.getApplicationContext(),
				tempLoginId);
		return tempLoginId;
	}

	/**
	 * delete both the sdcard file and app file for login token. They are all
	 * saved separately
	 */
	private void deleteLoginToken() {
		String tokenSaveAppFilePath = mainActivity.getApplicationContext()
				.getFilesDir().getAbsolutePath();
		String newTokenSaveSDCardPath = R2Constants
				.getNewTokenSavePath(mainActivity.getApplicationContext());
		String newTokenSaveAppFilePath = tokenSaveAppFilePath
				+ File.separator + R2Constants.getNewTokenSaveName();
		R2Logger.e("newTokenSaveSDCardPath = " + newTokenSaveSDCardPath);
		R2Logger.e("newTokenSaveAppFilePath = " + newTokenSaveAppFilePath);
		deleteFile(newTokenSaveSDCardPath);
		deleteFile(newTokenSaveAppFilePath);
	}

	/**
	 * delete both the sdcard file and app file for temp-login-id. They are all
	 * saved separately
	 */
	private void deleteTempLoginId() {
		String tempLoginIdAppFileRootPath = mainActivity
				.getApplicationContext().getFilesDir().getAbsolutePath();
		// get save path
		String tempLoginIdSDCardPath = R2Constants
				.getUnEncryptedNewTempLoginIdSavePath(mainActivity
						.getApplicationContext());
		String tempLoginIdAppFilePath = tempLoginIdAppFileRootPath
				+ File.separator
				+ R2Constants.getUnEncryptedNewTempLoginIdSaveName();
		R2Logger.e("tempLoginIdSDCardPath = " + tempLoginIdSDCardPath);
		R2Logger.e("tempLoginIdAppFilePath = " + tempLoginIdAppFilePath);
		deleteFile(tempLoginIdSDCardPath);
		deleteFile(tempLoginIdAppFilePath);
	}

	/**
	 * Best effort: an empty path or missing file is skipped, and errors are only logged, so
	 * doLogin continues whether or not deletion worked.
	 */
	private void deleteFile(String filePath) {
		if (!TextUtils.isEmpty(filePath)) {
			try {
				File file = new File(filePath);
				if (file.exists()) {
					boolean deleteResult = file.delete();
					R2Logger.e("delete file, path = " + filePath + "----- result :"
							+ deleteResult);
				}
			} catch (Exception e) {
				R2Logger.e("deleteFile failed()");
				e.printStackTrace();
			}
		}
	}

	private String generateTempLoginId() {
		return UUIDFactory.generateUUID();
	}

	private String getNewLoginRequestURL() {
		return R2RequestURL.LOGIN.getUrl(mainActivity.getBaseContext());
	}

}
