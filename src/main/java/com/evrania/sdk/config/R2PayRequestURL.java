/*
 * Each getter appends a fixed path to the configured server base through R2RequestURL.url, so it
 * returns "" whenever no base is set. Nothing is cached; the base is read again on every call.
 */
package com.evrania.sdk.config;

import android.content.Context;

/**
 * Payment URLs: R2_SERVER_URL plus the path.
 */
public class R2PayRequestURL {

    public static String getOneStorePlaceOrderUrl(Context context) {
        return R2RequestURL.url(context, "/payment/onestoreCheck");
    }

    public static String getGooglePlayPlaceOrderUrl(Context context) {
        return R2RequestURL.url(context, "/payment/androidCheck");
    }

    /**
     * R2PayResult posts a finished Play purchase to this URL, which is a different path from
     * getGooglePlayPlaceOrderUrl's.
     */
    public static String getGooglePlayPayResultUrl(Context context) {
        return R2RequestURL.url(context, "/payment/androidresponse");
    }

    public static String getTppayPlaceOrderUrl(Context context) {
        return R2RequestURL.url(context, "/tppay/placeOrder");
    }

    public static String getTppayAffordableProductsUrl(Context context) {
        return R2RequestURL.url(context, "/tppay/getAffordableProducts");
    }

    public static String getTppayProductsInfoUrl(Context context) {
        return R2RequestURL.url(context, "/tppay/getProductsInfo");
    }
}
