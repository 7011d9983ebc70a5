/*
 * Public static entry points of the payment SDK: placing an order and opening its payment page,
 * and looking up product info either through a callback or synchronously as a returned map. The
 * lookup methods only log the calling thread and arguments, then delegate to helper classes. pay
 * chains order placement into PayActivity, so one callback receives either the order error or the
 * final page result.
 */
package com.evrania.sdk.tppay;

import android.app.Activity;
import android.content.Context;

import com.evrania.sdk.tppay.callback.InternalCallback;
import com.evrania.sdk.tppay.callback.PayCallback;
import com.evrania.sdk.tppay.callback.ProductsInfoCallback;
import com.evrania.sdk.tppay.entity.PayData;
import com.evrania.sdk.tppay.entity.PayError;
import com.evrania.sdk.tppay.entity.ProductInfo;
import com.evrania.sdk.tppay.entity.response.PlaceOrderResponse;
import com.evrania.sdk.tppay.helper.AffordableProductsHelper;
import com.evrania.sdk.tppay.helper.PlaceOrderHelper;
import com.evrania.sdk.tppay.helper.ProductsInfoHelper;
import com.evrania.sdk.tppay.utils.LogUtil;

import java.util.List;
import java.util.Map;

public class R2TPPayAPI {

    /**
     * Places the order first and opens PayActivity only on success, with the returned URL and
     * payment type. The same callback is handed on, so the final result comes from the page. Order
     * errors pass through the error's code and message. Cancellation reports -404 and "cancelled",
     * matching PayActivity's cancel, so callers see one code for both kinds of cancel. The
     * application context is passed because PayActivity.pay starts a new task.
     */
    public static void pay(final Activity act, PayData payData, final PayCallback callback) {
        LogUtil.d("R2TPPayAPI pay() is called in the thread : " + Thread.currentThread().getId());
        LogUtil.d("PayData : " + payData);
        PlaceOrderHelper.placeOrder(act, payData, new InternalCallback<PlaceOrderResponse>() {
            @Override
            public void onSuccess(PlaceOrderResponse result) {
                String paymentUrl = result.getPaymentUrl();
                String paymentType = result.getPaymentType();
                PayActivity.pay(act.getApplicationContext(), paymentUrl, paymentType, callback);
            }

            @Override
            public void onError(PayError error) {
                callback.callback(error.getCode(), error.getMsg());
            }

            @Override
            public void onCancel() {
                callback.callback(-404, "cancelled");
            }
        });
    }

    /**
     * Delivers products for the payment country through the callback. Which thread the callback
     * runs on is left to the helper.
     */
    public static void getAllProducts(Context context, String paymentCountry, ProductsInfoCallback callback) {
        LogUtil.d("R2TPPayAPI getAllProducts() is called in the thread : " + Thread.currentThread().getId());
        LogUtil.d("paymentCountry : " + paymentCountry);
        AffordableProductsHelper.getAffordableProducts(context, paymentCountry, callback);
    }

    /**
     * Returns the helper's map directly instead of through a callback.
     */
    public static Map<String, ProductInfo> getAllProductsSync(Context context, String paymentCountry) {
        LogUtil.d("R2TPPayAPI getAllProductsSync() is called in the thread : " + Thread.currentThread().getId());
        LogUtil.d("paymentCountry : " + paymentCountry);
        return AffordableProductsHelper.getAffordableProductsSync(context, paymentCountry);
    }


    /**
     * The helper takes productIds before paymentCountry, the reverse of this method's parameters,
     * so keep that order when editing the call.
     */
    public static void getProductsInfo(Context context, String paymentCountry, List<String> productIds, ProductsInfoCallback callback) {
        LogUtil.d("R2TPPayAPI getProductsInfo() is called in the thread : " + Thread.currentThread().getId());
        LogUtil.d("paymentCountry : " + paymentCountry + ", productIds : " + productIds);
        ProductsInfoHelper.getProductsInfo(context, productIds, paymentCountry, callback);
    }

    /**
     * Synchronous form of getProductsInfo; it returns the helper's map directly, with the same
     * argument swap.
     */
    public static Map<String, ProductInfo> getProductsInfoSync(Context context, String paymentCountry, List<String> productIds) {
        LogUtil.d("R2TPPayAPI getProductsInfoSync() is called in the thread : " + Thread.currentThread().getId());
        LogUtil.d("paymentCountry : " + paymentCountry + ", productIds : " + productIds);
        return ProductsInfoHelper.getProductsInfoSync(context, productIds, paymentCountry);
    }
}
