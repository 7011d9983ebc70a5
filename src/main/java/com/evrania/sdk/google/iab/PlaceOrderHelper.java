/*
 * Places an order with the SDK server while a modal loading dialog is shown, then hands the order
 * number (cno) or an error to a callback. placeOrderToSDKServer shows the dialog, runs the network
 * request on a new thread and posts the raw reply to InternalHandler. The handler parses the reply
 * on the thread whose Looper it was created on. Cancelling the dialog sets a volatile flag that
 * the worker reads to mark its message as cancelled, and the handler ignores such messages, so
 * after a cancel the caller hears only onCancel.
 */
package com.evrania.sdk.google.iab;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evrania.sdk.google.iab.callbacks.GoogleIabCallback;
import com.evrania.sdk.google.iab.entity.GoogleIabError;
import com.evrania.sdk.google.iab.entity.R2PlaceOrder;
import com.evrania.sdk.google.iab.utils.GoogleIabLogger;
import com.evrania.sdk.google.iab.utils.R2LoadingView;
import com.evrania.sdk.network.NetworkService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与渠道SDK没有关系,对接R2SDK服务器下单
 */
public class PlaceOrderHelper {
    private R2PlaceOrder mPlaceOrder;
    /**
     * Built with the no-argument Handler constructor, so the helper must be created on a thread
     * with a Looper, and every callback runs on that thread.
     */
    private InternalHandler mInternalHandler;

    private R2LoadingView mR2LoadingView;
    private Activity mAct;

    private volatile GoogleIabCallback<String> mPlaceOrderCallback;
    /**
     * Written on the UI thread by the cancel listener and read by the worker thread; volatile
     * makes the write visible to the worker.
     */
    private volatile boolean isLoadingViewCancelled;

    /**
     * These are the what codes of messages posted to InternalHandler; only FINISH_FLAG is acted
     * on.
     */
    private static final int FINISH_FLAG = 1;
    private static final int CANCEL_FLAG = -1;

    public PlaceOrderHelper(Activity act, R2PlaceOrder placeOrderParam) {
        this.mPlaceOrder = placeOrderParam;
        mInternalHandler = new InternalHandler();
        mAct = act;
    }

    public void placeOrderToSDKServer(GoogleIabCallback<String> placeOrderCallback) {
        GoogleIabLogger.d("placeOrderToSDKServer is called");
        // 1.显示加载框
        showLoading();
        // 2.下单
        mPlaceOrderCallback = placeOrderCallback;
        // Set after showLoading so the handler gets the dialog just created. Another call on the
        // same helper replaces the callback and dialog of the earlier call.
        mInternalHandler.setPlaceOrderCallback(mPlaceOrderCallback);
        mInternalHandler.setR2LoadingView(mR2LoadingView);

        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = NetworkService.sendRequest(mPlaceOrder);
                Message msg = new Message();
                msg.obj = response;

                // The flag is checked only after the request returns, so a cancel during the
                // request turns the reply into a CANCEL_FLAG message, which is dropped.
                if (isLoadingViewCancelled) {
                    GoogleIabLogger.e("play has cancelled the place order process");
                    msg.what = CANCEL_FLAG;
                } else {
                    msg.what = FINISH_FLAG;
                }
                mInternalHandler.sendMessage(msg);
            }
        }).start();
    }

    // =============================================== internal handler
    private static class InternalHandler extends Handler {
        /**
         * The handler is static, so it holds only the callback and dialog handed to it, not the
         * helper itself.
         */
        private GoogleIabCallback<String> placeOrderCallback;
        private R2LoadingView r2LoadingView;

        public InternalHandler() {
        }

        public void setPlaceOrderCallback(GoogleIabCallback<String> placeOrderCallback) {
            this.placeOrderCallback = placeOrderCallback;
        }

        public void setR2LoadingView(R2LoadingView r2LoadingView) {
            this.r2LoadingView = r2LoadingView;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            String resp = (String) msg.obj;
            if (FINISH_FLAG == msg.what) {
                //dismiss loading view
                handleResponse(resp);
            }
        }

        /**
         * Success needs code 0 and a non-empty cno, read from the top level or else from data.cno.
         * Otherwise onError gets -2000 for an empty reply or an empty cno, or -2001 with the
         * parser message for invalid JSON. Any other reply passes on the server's code with msg,
         * falling back to message; a reply without a numeric code gives -2222.
         */
        private void handleResponse(String resp) {
            dismissLoading();

            if (!TextUtils.isEmpty(resp)) {
                try {
                    JSONObject json = new JSONObject(resp);
                    int code = json.optInt("code", -2222);
                    if (code == 0) {
                        String cno = json.optString("cno", "");
                        if (TextUtils.isEmpty(cno)) {
                            if (json.optJSONObject("data") != null) {
                                cno = json.optJSONObject("data").optString("cno", "");
                            }
                        }
                        GoogleIabLogger.d("place order successfully,cno => " + cno);
                        if (placeOrderCallback != null) {
                            if (!TextUtils.isEmpty(cno)) {
                                placeOrderCallback.onSuccess(cno);
                            } else {
                                placeOrderCallback.onError(new GoogleIabError(-2000, "impossible error,cno is empty"));
                            }
                        }
                    } else {
                        String msg = json.optString("msg", "");
                        if (TextUtils.isEmpty(msg)) {
                            msg = json.optString("message", "");
                        }
                        GoogleIabLogger.e("failed to place order,error => " + msg);
                        if (placeOrderCallback != null) {
                            placeOrderCallback.onError(new GoogleIabError(code, msg));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    GoogleIabLogger.e("parse response of placing order occurs the exception, msg : " + e.getLocalizedMessage());
                    if (placeOrderCallback != null) {
                        placeOrderCallback.onError(new GoogleIabError(-2001, e.getLocalizedMessage()));
                    }
                }
            } else {
                GoogleIabLogger.e("place order failed, response is null");
                if (placeOrderCallback != null) {
                    placeOrderCallback.onError(new GoogleIabError(-2000, "response of placing order is null"));
                }
            }
        }

        private void dismissLoading() {
            if (r2LoadingView != null) {
                r2LoadingView.dismiss();
            }
        }
    }

    private void showLoading() {
        mR2LoadingView = new R2LoadingView(mAct);
        mR2LoadingView.setCanceledOnTouchOutside(false);
        mR2LoadingView.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isLoadingViewCancelled = true;
                if (mPlaceOrderCallback != null) {
                    mPlaceOrderCallback.onCancel();
                }
            }
        });
        // Reset before the dialog is shown, so a cancel from an earlier order does not mark this
        // one.
        isLoadingViewCancelled = false;
        mR2LoadingView.show();
    }
}
