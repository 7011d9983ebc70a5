/*
 * Public payment entry points: each logs the request and opens TppAct, which places the order,
 * runs the web payment and reports to the given callback.
 */
package com.evrania.sdk.tpp;

import android.content.Context;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.R2Logger;

public class TppApi {
    /**
     * Variant without a payment type: it passes an empty payType, which start leaves out of the
     * intent, so placeOrder posts no payType field.
     */
    public static void paySA(Context context, String userId, String productId, String productDisplayName, String roleId, String serverId, String extraData, String gameCno, String payRegion, String payChannel, R2Callback<String> callback) {
        R2Logger.i("TppApi.paySA(...) called in the thread = " + Thread.currentThread().getId());
        paySAV2(context, userId, productId, productDisplayName, roleId, serverId, extraData, gameCno, payRegion, payChannel, "", callback);
    }

    public static void paySAV2(Context context, String userId, String productId, String productDisplayName, String roleId, String serverId, String extraData, String gameCno, String payRegion, String payChannel, String payType, R2Callback<String> callback) {
        R2Logger.i("TppApi.paySAV2(...) called in the thread = " + Thread.currentThread().getId());
        R2Logger.i("Payment Data => [ " + userId + " , " + productId + " , " + productDisplayName + " , " + roleId + " , " + serverId + " , " + extraData + " , " + gameCno + " , " + payRegion + " , " + payChannel + " , " + payType + " ]");
        TppAct.start(context, userId, productId, productDisplayName, roleId, serverId, extraData, gameCno, payRegion, payChannel, payType, callback);
    }
}
