/*
 * Places an order for PayData in the background while an R2LoadingAsyncTask shows a loading view
 * over the given Activity. The raw reply is parsed into a PlaceOrderResponse and handed over whole
 * on code 0. An empty reply becomes error -304, and any other code becomes a PayError with the
 * server's code and message. The task's cancel step is forwarded to callback.onCancel.
 */
package com.evrania.sdk.tppay.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.evrania.sdk.tppay.callback.InternalCallback;
import com.evrania.sdk.tppay.entity.PayData;
import com.evrania.sdk.tppay.entity.PayError;
import com.evrania.sdk.tppay.entity.request.BaseRequest;
import com.evrania.sdk.tppay.entity.request.PlaceOrderRequest;
import com.evrania.sdk.tppay.entity.response.PlaceOrderResponse;
import com.evrania.sdk.tppay.execute.R2ExecuteCallback;
import com.evrania.sdk.tppay.execute.R2LoadingAsyncTask;
import com.evrania.sdk.tppay.execute.R2Runnable;
import com.evrania.sdk.tppay.utils.LogUtil;
import com.evrania.sdk.tppay.utils.NetworkUtil;

public class PlaceOrderHelper {

    public static void placeOrder(final Activity act,
                                 final PayData payData,
                                 final InternalCallback<PlaceOrderResponse> callback) {
        // The request gets the application context, while the Activity itself goes only to the
        // loading task, which needs it for its view.
        placeOrder(act, new PlaceOrderRequest(act.getApplicationContext(), payData), callback);
    }

    /**
     * Takes any BaseRequest, and the response text is parsed as a PlaceOrderResponse whatever
     * request produced it.
     */
    private static void placeOrder(final Activity act,
                                 final BaseRequest request,
                                 final InternalCallback<PlaceOrderResponse> callback) {
        new R2LoadingAsyncTask<String>(act).start(new R2Runnable<String>() {
            @Override
            public String run() {
                return NetworkUtil.doRequest(request);
            }
        }, new R2ExecuteCallback<String>() {
            @Override
            public void onSuccess(String s) {
                handleResponse(s, callback);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    private static void handleResponse(String response, InternalCallback<PlaceOrderResponse> callback) {
        LogUtil.d("handleResponse() called");
        if (TextUtils.isEmpty(response)) {
            callback.onError(new PayError(-304, "response is null"));
            return;
        }

        PlaceOrderResponse res = new PlaceOrderResponse(response);
        if (res.getCode() == 0) {
            callback.onSuccess(res);
        } else {
            callback.onError(new PayError(res.getCode(), res.getMsg()));
        }

    }
}
