/*
 * Fetches the products offered for a payment country, either by blocking the caller or through
 * R2AsyncTask and a ProductsInfoCallback. Both paths send a GetAffordableProductsRequest with
 * NetworkUtil.doRequest and parse the text with GetAffordableProductsResponse, treating code 0 as
 * success. The blocking path folds every failure into an empty map. The callback path turns an
 * empty response into error -304 and a non-zero code into a PayError that carries the server's
 * code and message.
 */
package com.evrania.sdk.tppay.helper;

import android.content.Context;
import android.text.TextUtils;

import com.evrania.sdk.tppay.callback.ProductsInfoCallback;
import com.evrania.sdk.tppay.entity.PayError;
import com.evrania.sdk.tppay.entity.ProductInfo;
import com.evrania.sdk.tppay.entity.request.GetAffordableProductsRequest;
import com.evrania.sdk.tppay.entity.response.GetAffordableProductsResponse;
import com.evrania.sdk.tppay.execute.R2AsyncTask;
import com.evrania.sdk.tppay.execute.R2ExecuteCallback;
import com.evrania.sdk.tppay.execute.R2Runnable;
import com.evrania.sdk.tppay.utils.LogUtil;
import com.evrania.sdk.tppay.utils.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

public class AffordableProductsHelper {

    /**
     * Performs the request on the calling thread and blocks until it returns.
     * For a non-blocking call, use {@link AffordableProductsHelper#getAffordableProducts(Context, String, ProductsInfoCallback)}
     */
    public static Map<String, ProductInfo> getAffordableProductsSync(Context ctx,
                                                            String paymentCountry) {
        GetAffordableProductsRequest request
                = new GetAffordableProductsRequest(ctx, paymentCountry);
        String response = NetworkUtil.doRequest(request);
        return handleResponseSync(response);
    }

    /**
     * Performs the request in the background and reports the result through the callback.
     * For a blocking call, use {@link AffordableProductsHelper#getAffordableProductsSync(Context, String)}
     */
    public static void getAffordableProducts(Context ctx,
                                                                     String paymentCountry,
                                                                     final ProductsInfoCallback callback) {
        final GetAffordableProductsRequest request
                = new GetAffordableProductsRequest(ctx, paymentCountry);
        // Only the network call runs in the task, and its raw text reaches handleResponse through
        // onSuccess.
        new R2AsyncTask<String>().start(new R2Runnable<String>() {
            @Override
            public String run() {
                return NetworkUtil.doRequest(request);
            }
        }, new R2ExecuteCallback<String>() {
            @Override
            public void onSuccess(String s) {
                handleResponse(s, callback);
            }

            // Cancellation is ignored, so in that case the callback receives neither success nor
            // error.
            @Override
            public void onCancel() {
            }
        });
    }


    private static Map<String, ProductInfo> handleResponseSync(String response) {
        LogUtil.d("handleResponseSync() called");

        // Starts as an empty map, so an empty response or a non-zero code yields an empty map, but
        // a code-0 response without a "prices" array yields null.
        Map<String, ProductInfo> map = new HashMap<>();

        if (!TextUtils.isEmpty(response)) {
            GetAffordableProductsResponse res = new GetAffordableProductsResponse(response);
            if (res.getCode() == 0) {
                map = res.getProductsInfo();
            }
        }
        return map;
    }

    private static void handleResponse(String response, ProductsInfoCallback callback) {
        LogUtil.d("handleResponse() called");

        if (TextUtils.isEmpty(response)) {
            callback.onError(new PayError(-304, "response is null"));
            return;
        }

        GetAffordableProductsResponse res = new GetAffordableProductsResponse(response);
        if (res.getCode() == 0) {
            // The map may be null when data or "prices" is missing.
            callback.onSuccess(res.getProductsInfo());
        } else {
            // Unparsable JSON reaches this branch as code -1 with "Unknown Error", the defaults
            // that BaseResponse keeps.
            callback.onError(new PayError(res.getCode(), res.getMsg()));
        }

    }
}
