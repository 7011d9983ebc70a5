package com.evrania.sdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.LoginInfoUpdateUtil;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.R2LoginTokenUtil;
import com.evrania.sdk.common.utils.R2SdkAsyncTask;
import com.evrania.sdk.config.R2RequestURL;
import com.evrania.sdk.entity.R2Error;
import com.evrania.sdk.entity.response.ResponseLoginData;
import com.evrania.sdk.widget.R2LoadingView;

/**
 * Login with a third party uid; subclasses perform the third party login.
 */
public abstract class R2NewLoginWithThirdPartyUidBindedHelper {

	// These are a set of variables which is used to control the logic flow.
	private volatile boolean isCancelled = false;
	private volatile boolean cancelledWithQuit = true;// ensure onCancel() is
														// only callback once

	private R2LoadingView dialog = null;
	private volatile boolean isProgressDialogUsed = true;

	public Activity mainActivity = null;
	private Handler handler = null;// should be created in the ui(main) thread

	public volatile String requestThridPartyUidType = "";
	public R2Callback<ResponseLoginData> loginCallback = null;
	public volatile R2Error r2Error = null;
	private volatile R2Login r2Login = null;
	R2SdkAsyncTask<ResponseLoginData> loginWithR2SdkAsyncTask = null;
	private volatile ResponseLoginData responseLoginData = null;

	/**
	 * @param act
	 *            --- the owner activity
	 * @param requestThridPartyUtype
	 *            --- the type of third party uid
	 * @param loginListener
	 *            --- receives the login result
	 */
	public R2NewLoginWithThirdPartyUidBindedHelper(Activity act,
			String requestThridPartyUtype,
			R2Callback<ResponseLoginData> loginListener) {
		super();
		mainActivity = act;
		requestThridPartyUidType = requestThridPartyUtype;
		loginCallback = loginListener;
		r2Error = new R2Error();
	}

	public void setProgressDialogUsed(boolean isProgressDialogUsed) {
		this.isProgressDialogUsed = isProgressDialogUsed;
	}

	private void showSystemDefaultProgressDialog() {
		// Reset first, so that a cancel of an earlier dialog does not stop this attempt.
		isCancelled = false;
		cancelledWithQuit = true;
		if (mainActivity == null || mainActivity.isFinishing()) {
			return;
		}
		if (!isProgressDialogUsed)// not use SystemDefaultProgressDialog
			return;

		if (dialog != null) {
			// Its listener would run after the reset and report onCancel.
			dialog.setOnCancelListener(null);
			dialog.cancel();
			dialog = null;
		}
		dialog = new R2LoadingView(mainActivity);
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
		// Exceptions from cancel are swallowed so the quit runnable still reaches the callback.
		if (!isProgressDialogUsed){
			return;
		}
		try {
			if (dialog != null) {
				dialog.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void doLogin() {
		R2Logger.i("R2NewLoginWithThirdPartyUidBindedHelper - doLogin() is called in the thread = "
				+ Thread.currentThread().getId());
		// Returns without any callback, so the caller gets no result.
		if (mainActivity == null || loginCallback == null) {
			return;
		}
		try {
			R2Logger.i("R2NewLoginWithThirdPartyUidBindedHelper - Handler is created in the thread = "
					+ Thread.currentThread().getId());
			// Binds callbacks to the calling thread's looper. On a thread with no looper the
			// constructor throws, and the catch leaves handler null.
			handler = new Handler(Looper.myLooper());// should in
														// the
														// ui(main)
														// thread
		} catch (Exception e) {
			e.printStackTrace();
			handler = null;
		}

		// No callback is made here either, since there is no handler to post it through.
		if (handler == null) {
			R2Logger.e("hanlder must be created in the ui(main) thread");
			return;
		}
		// let the subclass perform the third party login
		doThirdPartyLogin();
	}

	/**
	 * The subclass must call onThirdPartyLoginFinished after doLogin has run, because the quit
	 * methods post through the handler created there.
	 */
	public abstract void doThirdPartyLogin();

	/**
	 * A null or empty tp_uid falls back to the saved login token. The dialog is shown first so
	 * that a cancel can stop the request.
	 */
	public void onThirdPartyLoginFinished(final String tp_uid) {
		showSystemDefaultProgressDialog();
		if (TextUtils.isEmpty(tp_uid) == true) {
			// use the saved login-token to do login
			doTokenLogin();
		} else {
			// use tp-uid to do login
			doThirdPartyUidLogin(tp_uid);
		}

	}

	private void doTokenLogin() {
		if (isCancelled)
			return;
		R2Logger.i("doTokenLogin() is called");
		r2Login = new R2Login(mainActivity.getApplicationContext(), null);
		// The saved token is passed on even when empty; the server's reply decides the outcome.
		r2Login.initTokenLoginData(R2LoginTokenUtil
				.getLoginToken(mainActivity.getApplicationContext()), "", "");
		r2Login.setRequestUrl(getNewLoginRequestURL());
		doRequest();
	}

	private void doThirdPartyUidLogin(final String tp_uid) {
		if (isCancelled)
			return;
		R2Logger.i("doThirdPartyUidLogin() is called");
		r2Login = new R2Login(mainActivity.getApplicationContext(), null);
		r2Login.initThirdPartyUidLoginData(tp_uid, requestThridPartyUidType);
		r2Login.setRequestUrl(getNewLoginRequestURL());
		doRequest();
	}

	private String getNewLoginRequestURL() {
		return R2RequestURL.LOGIN.getUrl(mainActivity.getBaseContext());
	}

	private void doRequest() {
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
				if (r2Login != null)
					return r2Login.executeSync();
				return null;
			}

			@Override
			protected void onPostExecute(ResponseLoginData result) {
				handleResponse(result);
			}

			@Override
			protected void onCancelled() {

			}

		};

		loginWithR2SdkAsyncTask.execute();

	}

	private void handleResponse(ResponseLoginData result) {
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
		String code = responseLoginData.getCode();
		String errInfo = responseLoginData.getMsg();
		code = (code == null) ? "" : code;
		errInfo = (errInfo == null) ? "" : errInfo;
		// Unlike the temp login, a successful login here always stores the user info and token.
		if ("0".equals(code)) {
			try {
				R2Logger.e("Login Succeed update Info responseLoginData:"
						+ responseLoginData);
				// update user information
				LoginInfoUpdateUtil.update(mainActivity
						.getApplicationContext(), responseLoginData);

				// save the valid login token
				R2LoginTokenUtil.saveOrUpdateLoginToken(
						mainActivity.getApplicationContext(),
						responseLoginData.getToken());
				quitOnSuccess();
			} catch (Exception e) {
				e.printStackTrace();
				// A failure while storing is reported as onCancel, not onError.
				quitOnCancel();
			}
		} else {
			r2Error.setCode(code);
			r2Error.setDesc(errInfo);
			quitOnError();
		}
	}

	/**
	 * cancelledWithQuit is cleared before the dialog is cancelled so the listener does not post a
	 * second callback. A runnable that finds the user already cancelled reports nothing, since the
	 * listener has reported onCancel.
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
}
