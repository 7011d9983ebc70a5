package com.evrania.sdk.config;

import android.content.Context;
import android.text.TextUtils;

/**
 * Payment URLs: R2_SERVER_URL plus the path.
 */
public class R2PayRequestURL {

    private static String build(Context context, String path) {
        String base = R2Constants.getServerUrl(context);
        return TextUtils.isEmpty(base) ? "" : base + path;
    }

    public static String getOneStorePlaceOrderUrl(Context context) {
        return build(context, "/payment/onestoreCheck");
    }

    public static String getGooglePlayPlaceOrderUrl(Context context) {
        return build(context, "/payment/androidCheck");
    }

    public static String getGooglePlayPayResultUrl(Context context) {
        return build(context, "/payment/androidresponse");
    }

    public static String getTppayPlaceOrderUrl(Context context) {
        return build(context, "/tppay/placeOrder");
    }

    public static String getTppayAffordableProductsUrl(Context context) {
        return build(context, "/tppay/getAffordableProducts");
    }

    public static String getTppayProductsInfoUrl(Context context) {
        return build(context, "/tppay/getProductsInfo");
    }
}
