/*
 * Runs one login request for the SDK and reports the outcome through an R2APICallback on the main
 * thread. A subclass's doLogin calls doTempLoginUidLogin or doTokenLogin. Each of these sets the
 * login mode, shows the loading dialog (which resets the cancel flags), builds an R2Login with the
 * login URL and calls doRequest. doRequest runs the request on an R2SdkAsyncTask, and
 * onPostExecute passes the result to handleResponse. handleResponse maps it to a code for
 * quitOnCompleted. The isCancelled and cancelledWithQuit flags are shared with the dialog's cancel
 * listener, so a dialog cancel reports -600 and later results for that login are dropped.
 */
package com.evrania.sdk.r2api.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.evrania.sdk.R2Login;
import com.evrania.sdk.common.utils.LoginInfoUpdateUtil;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.R2NewLoginTokenUtil;
import com.evrania.sdk.common.utils.R2SdkAsyncTask;
import com.evrania.sdk.config.R2RequestURL;
import com.evrania.sdk.entity.response.ResponseLoginData;
import com.evrania.sdk.r2api.callback.R2APICallback;
import com.evrania.sdk.r2api.util.R2APINewTempLoginUtil;
import com.evrania.sdk.widget.R2LoadingView;

/**
 * 登录helper,提供统一的方法和一些公用的逻辑
 */
public abstract class R2LoginHelper {
    protected Activity mMainAct;
    /**
     * Receives the final code, message and data, always invoked on the main thread, either from
     * quitOnCompleted or from the dialog's cancel listener.
     */
    private R2APICallback<ResponseLoginData> mLoginCallback;

    /**
     * Bound to the main looper so that results and dialog work posted from the background task run
     * on the UI thread.
     */
    private Handler mHandler;

    /**
     * 当前是否为tempLogin
     */
    private volatile boolean isTempLogin;

    /**
     * 取消标志,如果已被取消,则停止任何操作
     */
    private volatile boolean isCancelled = false;
    /**
     * 在cancelled状态下,是否需要退出调用CPAPI
     */
    private volatile boolean cancelledWithQuit = true;
    /**
     * Rebuilt by each doTempLoginUidLogin or doTokenLogin call and read from the background thread
     * in doInBackground.
     */
    private volatile R2Login mR2Login;
    /**
     * 进度条
     */
    private R2LoadingView dialog = null;

    /**
     * 是否显示系统默认loading界面
     */
    public volatile boolean isProgressDialogUsed = true;
    /**
     * Holds the running request so that a later doRequest can cancel it before starting another.
     */
    private R2SdkAsyncTask<ResponseLoginData> loginWithR2SdkAsyncTask = null;
    /**
     * Last response passed to handleResponse; stored even when it is null.
     */
    private volatile ResponseLoginData responseLoginData = null;

    /**
     * The login methods call mainAct.getApplicationContext() and getBaseContext() without a null
     * check, so a usable Activity is needed.
     */
    public R2LoginHelper( Activity mainAct,  R2APICallback<ResponseLoginData> callback) {
        this.mMainAct = mainAct;
        this.mLoginCallback = callback;
        this.mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Subclasses start a login here by calling doTempLoginUidLogin or doTokenLogin.
     */
    public abstract void doLogin();

    /**
     * 显示进度条
     */
    private void showSystemDefaultProgressDialog() {
        // Every new login starts uncancelled with cancelledWithQuit true, so a dialog cancel
        // before the result arrives reports -600.
        isCancelled = false;
        cancelledWithQuit = true;
        // With the dialog turned off, no cancel listener is installed for this login and
        // isCancelled stays false.
        if (!isProgressDialogUsed)
            return;
        if (dialog != null) {
            // Its listener would run after the reset and report a cancel.
            dialog.setOnCancelListener(null);
            dialog.cancel();
            dialog = null;
        }
        dialog = new R2LoadingView(mMainAct);
        dialog.setCanceledOnTouchOutside(false);
        // The back key and outside touches cannot cancel it, so its listener fires only on a
        // cancel() call from code, as in cancelSystemDefaultProgressDialog.
        dialog.setCancelable(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Set on every cancel, including the one quitOnCompleted triggers, and it stays
                // true until the next login resets it; late results for this login are therefore
                // dropped.
                isCancelled = true;
                R2Logger.e("progressDialog is cancelled,now isCancelled = true");

                // False only when quitOnCompleted caused the cancel after reporting the real
                // result; otherwise the login was stopped early and the caller gets -600.
                if (cancelledWithQuit) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mLoginCallback != null) {
                                mLoginCallback.onCompleted(-600, "operation cancel", null);
                            }
                        }
                    });
                }
            }
        });
        // For a finishing Activity the dialog is built but not shown, so
        // cancelSystemDefaultProgressDialog later skips it because isShowing() is false.
        if (mMainAct != null && !mMainAct.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * 取消进度条
     */
    private void cancelSystemDefaultProgressDialog() {
        if (!isProgressDialogUsed)
            return;
        // An exception from cancel() is swallowed and the reference dropped, so quitOnCompleted
        // still goes on to the callback.
        try {
            if (mMainAct != null && !mMainAct.isFinishing() && dialog != null && dialog.isShowing()) {
                dialog.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
            dialog = null;
        }
    }

    /**
     * 使用临时账户登录
     */
    protected void doTempLoginUidLogin() {
        // Set before doRequest so that doInBackground takes the temp-id branch.
        isTempLogin = true;
        showSystemDefaultProgressDialog();
        if (isCancelled) return;
        R2Logger.i("doTempLoginUidLogin() is called");

        // A fresh R2Login per login; the temp id is fetched and set later, on the background
        // thread.
        mR2Login = new R2Login(this.mMainAct.getApplicationContext(), null);
        mR2Login.setRequestUrl(getNewLoginRequestURL());
        doRequest();
    }

    /**
     * 根据token登录
     *
     * @param token 平台登录后的token
     */
    protected void doTokenLogin(final String token) {
        R2Logger.d("doTokenLogin() is called");
        isTempLogin = false;
        showSystemDefaultProgressDialog();
        if (isCancelled) return;
        mR2Login = new R2Login(this.mMainAct.getApplicationContext(), null);
        mR2Login.initTokenLoginData(token, "", "");
        mR2Login.setRequestUrl(getNewLoginRequestURL());
        doRequest();
    }


    /**
     * 获取最新的登录地址
     */
    private String getNewLoginRequestURL() {
        return R2RequestURL.LOGIN.getUrl(mMainAct.getBaseContext());
    }

    private void doRequest() {

        // A previous task is cancelled before the new one starts; its onCancelled override does
        // nothing.
        if (loginWithR2SdkAsyncTask != null) {
            loginWithR2SdkAsyncTask.cancel(true);
            loginWithR2SdkAsyncTask = null;
        }

        if (isCancelled) return;
        loginWithR2SdkAsyncTask = new R2SdkAsyncTask<ResponseLoginData>() {

            @Override
            public Activity getOwnerActivity() {
                return mMainAct;
            }

            @Override
            protected ResponseLoginData doInBackground() {
                if (mR2Login != null) {
                    if (isTempLogin) {
                        // Fetched inside doInBackground, off the main thread; the log records only
                        // whether an id was found, not the id.
                        String tempLoginId = R2APINewTempLoginUtil.getTempLoginId(mMainAct.getApplicationContext());
                        R2Logger.e("tempLoginId obtained: " + (tempLoginId != null));
                        mR2Login.initThirdPartyUidLoginData(tempLoginId, "5");
                        return mR2Login.executeSync();
                    } else {
                        return mR2Login.executeSync();
                    }
                }
                // A null result reaches handleResponse and is reported as -601.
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

    protected void handleResponse(ResponseLoginData response) {
        // Results arriving after a dialog cancel are dropped, because the caller has already
        // received -600.
        if (isCancelled) return;
        this.responseLoginData = response;
        if (responseLoginData == null) {
            R2Logger.e("Login Failed [network problems]");
            quitOnCompleted(-601, "network proplem", null);
        } else {
            String code = responseLoginData.getCode();
            String msg = responseLoginData.getMsg();
            // A null code or message becomes an empty string, so a missing code falls to the -603
            // branch.
            code = code == null ? "" : code;
            msg = msg == null ? "" : msg;
            if ("0".equals(code)) {
                try {
                    R2Logger.e("Login success responseLoginData:" + responseLoginData);
                    // Login info and token are stored before the callback; if either step throws,
                    // the caller gets -600 with no data.
                    LoginInfoUpdateUtil.update(mMainAct.getApplicationContext(), responseLoginData);
                    R2NewLoginTokenUtil.saveOrUpdateLoginToken(mMainAct.getApplicationContext(), responseLoginData.getToken());
                    quitOnCompleted(200, "success", responseLoginData);
                } catch (Exception e) {
                    e.printStackTrace();
                    quitOnCompleted(-600, "operation cancel", null);
                }

            } else {
                // Default used when the code is not numeric: code "1002" reports 1002 with the
                // server message, while "" or "abc" reports -603.
                int intCode = -603;
                try {
                    intCode = Integer.parseInt(code);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                quitOnCompleted(intCode, msg, null);
            }

        }
    }

    /**
     * 退出调用CPAPI</p>
     * 此函数必须在最后执行
     */
    private void quitOnCompleted(final int intCode, final String info, final ResponseLoginData data) {
        // Checked when the runnable is posted, not when it runs.
        if (isCancelled) return;
        if (mHandler == null) return;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cleared before cancelling the dialog; otherwise its listener would post -600 to
                // run after this result.
                cancelledWithQuit = false;
                cancelSystemDefaultProgressDialog();
                if (mLoginCallback != null) {
                    mLoginCallback.onCompleted(intCode, info, data);
                }
            }
        });
    }
}
