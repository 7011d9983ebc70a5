/*
 * Reports a completed purchase to the SDK server and turns the server's JSON reply into a result
 * for the caller. Both public methods send the same R2PayResult through NetworkService.sendRequest
 * and read its integer "code" field; Integer.MIN_VALUE stands for a code that is missing or not
 * numeric. notifySdkServer also tracks events as a side effect: a first-charge event when code is
 * 1, then a pay event when code is 0 or 1. notifySdkServerFirstTime_ tracks nothing and instead
 * folds code and "isFirst" into one status number. The class keeps no state, so its calls need no
 * particular order.
 */
package com.evrania.sdk.google.iab;

import android.content.Context;
import android.text.TextUtils;

import com.evrania.sdk.aj.R2AJ;
import com.evrania.sdk.common.utils.MetadataHelper;
import com.evrania.sdk.google.iab.entity.R2AdjustData;
import com.evrania.sdk.google.iab.entity.R2PayResult;
import com.evrania.sdk.google.iab.utils.GoogleIabLogger;
import com.evrania.sdk.network.NetworkService;
import com.evrania.sdk.track.R2TrackApi;
import com.evrania.sdk.track.TrackEvent;

import java.util.HashMap;

import org.json.JSONObject;

public class PayResultSender {

    /*
    notifySdkServerFirstTime_ returns one of below:
    1. 200 order is valid
    2. 201 order is valid and it is the first charge
    3. Integer.MIN_VALUE otherwise
    */

    public static boolean notifySdkServer(final R2PayResult rst,Context context) {
        if(rst == null) {
            return false;
        }
        // The result is true whenever the reply parses and carries a numeric code, whatever its
        // value, so {"code":5} gives true but tracks nothing. An empty reply, a null result or any
        // exception gives false. The first-charge call sits outside the inner try, so an exception
        // there skips the pay event and leaves the result false.
        boolean isOrderInServer = false;
        GoogleIabLogger.i("PayResultSender.notifySdkServer(...) called");
        try {
            String resp = NetworkService.sendRequest(rst);
            if (!TextUtils.isEmpty(resp)) {
                // valid order status
                // 0 order is valid,but maybe has been notify to play already
                // 1 order is valid for sure
                int orderStatusCode = new JSONObject(resp).optInt("code",Integer.MIN_VALUE);
                boolean hasStatusCode = orderStatusCode != Integer.MIN_VALUE;
                if(orderStatusCode == 1) {
                    GoogleIabLogger.e("valid order for sure,now track First Charge Event");
                    logFirstChargeEvent(context);
                }
                if(orderStatusCode == 0 || orderStatusCode == 1) {
                    // Pay-event failures are caught separately, so they do not change the returned
                    // value.
                    try {
                        GoogleIabLogger.e("valid order for sure,now track event");
                        logPayEvent(context,rst);
                    } catch (Exception e) {
                        GoogleIabLogger.i("failed to track event");
                    }
                }
                isOrderInServer = hasStatusCode;
            } else {
                GoogleIabLogger.e("notifySdkServer() failed with resp=null");
            }
        } catch (Exception e) {
        }
        return isOrderInServer;
    }

    /**
     * For {"code":0,"isFirst":1} the result is 200, raised to 201. For {"code":1} with no isFirst
     * it stays 200. For {"code":2,"isFirst":1} isFirst is ignored and MIN_VALUE comes back. Parse
     * errors are printed and also give MIN_VALUE.
     */
    public static int notifySdkServerFirstTime_(final R2PayResult rst,Context context) {
        GoogleIabLogger.i("PayResultSender.notifySdkServerFirstTime() called");
        int retParam = Integer.MIN_VALUE;
        if (rst != null) {
            try {
                String resp = NetworkService.sendRequest(rst);
                if (!TextUtils.isEmpty(resp)) {
                    GoogleIabLogger.i("notifySdkServerFirstTime() succeeded,resp = " + resp);
                    JSONObject json = new JSONObject(resp);
                    // valid order status
                    // 0 order is valid,but maybe has been notify to play already
                    // 1 order is valid for sure
                    int orderStatusCode = json.optInt("code",Integer.MIN_VALUE);
                    int resultCode = Integer.MIN_VALUE;
                    if(orderStatusCode != Integer.MIN_VALUE) {
                        if(orderStatusCode == 0 || orderStatusCode == 1) {
                            resultCode = 200;
                        }
                    }
                    // determine first event
                    int isFirst = json.optInt("isFirst",0);
                    // A missing isFirst reads as 0, so it is not treated as a first charge.
                    retParam = resultCode;
                    if(resultCode == 200) {
                        if(isFirst == 1) {
                            retParam = 201;
                        }
                    }
                } else {
                    GoogleIabLogger.e("notifySdkServerFirstTime() failed with resp=null");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return retParam;
    }

    // track event
    private static void logPayEvent(Context context,R2PayResult rst) {
        // Sends the product id and the result's cno as a pay event. The Google signature, original
        // purchase JSON and public key are added only when the app metadata holds a non-empty
        // public key.
        TrackEvent event = new TrackEvent();
        event.setParam("product_id",rst.getProductId());
        event.setParam("order_id",rst.getCno());
        if(!TextUtils.isEmpty(MetadataHelper.getGooglePublicKey(context))) {
            event.setParam("google_signature",rst.getSignature());
            event.setParam("google_original_json",rst.getOriginalJson());
            event.setParam("google_public_key",MetadataHelper.getGooglePublicKey(context));
        }
        R2TrackApi.getInstance().trackPay(context,event);
    }

    private static void logFirstChargeEvent(Context context) {
        TrackEvent event = new TrackEvent();
        R2TrackApi.getInstance().trackFirstCharge(context,event);
    }

    /**
     * Looks up the Adjust token and amount stored for the product. When the Adjust SDK is on the
     * classpath, it reports an in-app purchase in USD with the user id as "uid". It returns
     * without tracking when the product id is null or empty, when nothing is stored for it, or
     * when AdjustEvent cannot be loaded. A missing Adjust class is caught and only logged.
     */
    private static void notifyAdjust(final String IabProductId,final String r2UserId, Context context) {
        if(IabProductId == null || ("").equals(IabProductId)) {
            return;
        }
        GoogleIabLogger.i("notifyAdjust() called with pid = "+IabProductId);
        AdjustDataDbHelper dbHelper = new AdjustDataDbHelper(context);
        // 当未配置Adjust事件获取不到数据时不track事件
        final R2AdjustData adjustData = dbHelper.getAdjustDataByProductId(IabProductId);
        if(adjustData == null || adjustData.isEmpty()) {
            return;
        }
        GoogleIabLogger.i(adjustData +" is retrived from db");
        final String adjustEventToken = adjustData.getTrackToken();
        final double adjustEventPrice = adjustData.getTrackAmount();
        // use adjust sdk to tracker--
        // if Adjust class is found
        try{
            Class.forName("com.adjust.sdk.Adjust");
            // 根据com.adjust.sdk.AdjustEvent类是否存在判断使用的adjust版本,true为新版,false为老版
            boolean isNewAdjust = true;
            try {
                Class.forName("com.adjust.sdk.AdjustEvent");
            } catch (Exception e) {
                GoogleIabLogger.i("com.adjust.sdk.AdjustEvent not found");
                isNewAdjust = false;
            }
            if(isNewAdjust) {
                GoogleIabLogger.i("new adjust sdk is used");
                HashMap<String, String> customParam = new HashMap<String, String>();
                customParam.put("uid", r2UserId);
                R2AJ.getInstance().trackInAppPurchase(
                        adjustEventToken,
                        adjustEventPrice,
                        "USD",
                        "",
                        customParam);
            }
        }catch(Exception e){
            GoogleIabLogger.e("com.adjust.sdk.Adjust not found");
        }
    }
}
