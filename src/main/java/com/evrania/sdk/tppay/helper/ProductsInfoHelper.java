/*
 * Fetches price information for a list of product ids in a payment country, either by blocking the
 * caller or through R2AsyncTask and a ProductsInfoCallback. Both paths send a
 * GetProductsInfoRequest through NetworkUtil.doRequest and parse the text with
 * GetProductsInfoResponse, whose "prices" object maps each id to its price. Code 0 counts as
 * success. The blocking path returns an empty map on every failure, while the callback path
 * reports error -304 for an empty reply and otherwise the server's code and message.
 */
package com.evrania.sdk.tppay.helper;

import android.content.Context;
import android.text.TextUtils;

import com.evrania.sdk.tppay.callback.ProductsInfoCallback;
import com.evrania.sdk.tppay.entity.PayError;
import com.evrania.sdk.tppay.entity.ProductInfo;
import com.evrania.sdk.tppay.entity.request.GetProductsInfoRequest;
import com.evrania.sdk.tppay.entity.response.GetProductsInfoResponse;
import com.evrania.sdk.tppay.execute.R2AsyncTask;
import com.evrania.sdk.tppay.execute.R2ExecuteCallback;
import com.evrania.sdk.tppay.execute.R2Runnable;
import com.evrania.sdk.tppay.utils.LogUtil;
import com.evrania.sdk.tppay.utils.NetworkUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductsInfoHelper {

    /**
     * Performs the request on the calling thread and blocks until it returns.
     * For a non-blocking call, use {@link ProductsInfoHelper#getProductsInfo(Context, List, String, ProductsInfoCallback)}
     */
    public static Map<String, ProductInfo> getProductsInfoSync(Context ctx,
                                                               List<String> productIds,
                                                               String paymentCountry) {
        GetProductsInfoRequest request
                = new GetProductsInfoRequest(ctx, productIds, paymentCountry);
        String response = NetworkUtil.doRequest(request);
        return handleResponseSync(response);
    }

    /**
     * Performs the request in the background and reports the result through the callback.
     * For a blocking call, use {@link ProductsInfoHelper#getProductsInfoSync(Context, List, String)}
     */
    public static void getProductsInfo(Context ctx,
                                                                    List<String> productIds,
                                                                    String paymentCountry,
                                                                    final ProductsInfoCallback callback) {
        final GetProductsInfoRequest request = new GetProductsInfoRequest(ctx, productIds, paymentCountry);
        // Only the network call runs in the task; parsing and the callback happen in
        // handleResponse, reached through onSuccess.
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

            // Cancellation is ignored, so neither callback method fires in that case.
            @Override
            public void onCancel() {
            }
        });
    }


    private static Map<String, ProductInfo> handleResponseSync(String response) {
        LogUtil.d("handleResponseSync() called");

        // Stays an empty map for an empty reply or a non-zero code; a code-0 reply whose data has
        // no "prices" object returns null instead.
        Map<String, ProductInfo> map = new HashMap<>();

        if (!TextUtils.isEmpty(response)) {
            // For example {"code":0,"data":{"currency":"EUR","prices":{"a":"1.00"}}} yields one
            // entry, a, with currency EUR, price "1.00" and country falling back to "".
            GetProductsInfoResponse res = new GetProductsInfoResponse(response);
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

        GetProductsInfoResponse res = new GetProductsInfoResponse(response);
        if (res.getCode() == 0) {
            callback.onSuccess(res.getProductsInfo());
        } else {
            // Invalid JSON arrives here as code -1 with "Unknown Error", the defaults that
            // BaseResponse keeps.
            callback.onError(new PayError(res.getCode(), res.getMsg()));
        }

    }
}
