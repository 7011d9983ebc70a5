/*
 * Public entry point of the Google in-app billing module: lifecycle hooks, two purchase calls and
 * a product lookup. A purchase runs in two stages. First PlaceOrderHelper gets an order number
 * (cno) from the SDK server; only on success does GoogleIabAct start the billing flow with that
 * cno. Cancel and error from the first stage go straight to the caller's callback. doIabPay and
 * doIabPayExternalTrack differ only in what they pass on: a game order number, or Adjust tracking
 * data. onCreate and onDestroy start and end the shared IabResubmitOrderHelper.
 */
package com.evrania.sdk.google.iab;

import android.app.Activity;
import android.content.Context;

import com.evrania.sdk.google.iab.callbacks.GoogleIabCallback;
import com.evrania.sdk.google.iab.entity.GoogleIabError;
import com.evrania.sdk.google.iab.entity.GoogleIabProduct;
import com.evrania.sdk.google.iab.entity.GoogleIabResult;
import com.evrania.sdk.google.iab.entity.R2PlaceOrder;
import com.evrania.sdk.google.iab.utils.GoogleIabLogger;

import java.util.ArrayList;
import java.util.HashMap;

public class R2GoogleIabApi {
    /**
     * Public and mutable; init sets it back to true on every call with a non-null context.
     */
    public static boolean IS_GOOGLE_IAB_DEBUG_ON = true;

    /**
     * IAB模块初始化
     **/
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        IS_GOOGLE_IAB_DEBUG_ON = true;
        // Only the application context is passed on, so the given context is not kept here.
        GoogleIabOrdersHandler.start(context.getApplicationContext());
    }

    /**
     * 当Activity的onCreate执行时,调用此函数
     *
     * @param context
     */
    public static void onCreate(Context context) {
        // initEmptyData runs before start on the singleton obtained from this context; onDestroy
        // calls end on that same singleton.
        IabResubmitOrderHelper.getInstance(context).initEmptyData();
        IabResubmitOrderHelper.getInstance(context).start();
    }

    /**
     * 当Activity的onDestroy执行时,调用此函数
     *
     * @param context
     */
    public static void onDestroy(Context context) {
        IabResubmitOrderHelper.getInstance(context).end();
    }

    /**
     * 带adjust参数的外部统计支付
     */
    public static void doIabPayExternalTrack(final Activity act,
                                             final String productId,
                                             final String serverId,
                                             final String userId,
                                             final String roleId,
                                             final String mobileTransId,
                                             final String adjustTrackToken,
                                             final double adjustTrackAmount,
                                             final GoogleIabCallback<GoogleIabResult> callback) {
        GoogleIabLogger.d("R2GoogleIabApi.doIabPayExternalTrack(...) is called, thread = " + Thread.currentThread().getId());
        GoogleIabLogger.d("Pay Data => [ productId : " + productId
                + ", serverId : " + serverId
                + ", userId : " + userId
                + ", roleId : " + roleId
                + ", mobileTransId : " + mobileTransId
                + ", adjustTrackToken : " + adjustTrackToken
                + ", adjustTrackAmount : " + adjustTrackAmount
                + " ]");

        // With a null Activity or callback, only an error is logged and the callback is never
        // called.
        if (act != null && callback != null) {
            // The game order number is left empty here. The constructor takes userId before
            // serverId, unlike this method's parameters.
            R2PlaceOrder payParam = new R2PlaceOrder(act.getApplicationContext(), productId, userId, serverId, mobileTransId, roleId, "");
            // PlaceOrderHelper creates a Handler on the current thread, so this method must be
            // called on a thread with a Looper; the callbacks below run on that thread.
            PlaceOrderHelper placeOrderHelper = new PlaceOrderHelper(act, payParam);
            placeOrderHelper.placeOrderToSDKServer(new GoogleIabCallback<String>() {
                @Override
                public void onSuccess(String cno) {
                    // cno为此次支付的r2cno
                    doInternalIabPay(act.getApplicationContext(), userId, productId, cno, adjustTrackToken, adjustTrackAmount, callback);
                }

                @Override
                public void onCancel() {
                    callback.onCancel();
                }

                @Override
                public void onError(GoogleIabError error) {
                    callback.onError(error);
                }
            });
        } else {
            GoogleIabLogger.e("pay with invalid data");
        }
    }


    /**
     * google iap支付接口
     *
     * @param act           上下文Activity
     * @param productId     商品ID,有google后台或r2后台具体配置
     * @param serverId      服务器ID
     * @param userId        玩家ID
     * @param roleId        角色ID
     * @param mobileTransId 移动端订单号,可为空
     * @param gameCno       游戏订单号,可为空
     * @param callback      支付回调
     */
    public static void doIabPay(final Activity act,
                                final String productId,
                                final String serverId,
                                final String userId,
                                final String roleId,
                                final String mobileTransId,
                                final String gameCno,
                                final GoogleIabCallback<GoogleIabResult> callback) {

        GoogleIabLogger.d("R2GoogleIabApi.doIabPay(...) is called, thread = " + Thread.currentThread().getId());
        GoogleIabLogger.d("Pay Data => [ productId : " + productId
                + ", serverId : " + serverId
                + ", userId : " + userId
                + ", roleId : " + roleId
                + ", mobileTransId : " + mobileTransId
                + ", gameCno : " + gameCno
                + " ]");

        if (act != null && callback != null) {
            // Same flow as doIabPayExternalTrack, except that gameCno goes into the order and no
            // Adjust data follows.
            R2PlaceOrder payParam = new R2PlaceOrder(act.getApplicationContext(), productId, userId, serverId, mobileTransId, roleId, gameCno);
            PlaceOrderHelper placeOrderHelper = new PlaceOrderHelper(act, payParam);
            placeOrderHelper.placeOrderToSDKServer(new GoogleIabCallback<String>() {
                @Override
                public void onSuccess(String cno) {
                    // cno为此次支付的r2cno
                    doInternalIabPay(act.getApplicationContext(), userId, productId, cno, "", 0.0, callback);
                }

                @Override
                public void onCancel() {
                    callback.onCancel();
                }

                @Override
                public void onError(GoogleIabError error) {
                    callback.onError(error);
                }
            });
        } else {
            GoogleIabLogger.e("pay with invalid data");
        }
    }


    /**
     * 开始内部支付流程
     * adjust参数不传时可为空字符串""或0.0
     *
     * @param context
     * @param userId             公司的userId（玩家账号id）
     * @param googleProductId    在Google商城上申请的商品ID
     * @param cno                R2服务器下单返回的订单号
     * @param adjustTrackToken   adjust事件token
     * @param adjustTrackAmount  adjust事件Amount
     * @param googleIabCallback
     */
    private static void doInternalIabPay(Context context,
                                         String userId,
                                         String googleProductId,
                                         String cno,
                                         String adjustTrackToken,
                                         double adjustTrackAmount,
                                         GoogleIabCallback<GoogleIabResult> googleIabCallback) {
        // A thin wrapper: both callers pass the application context rather than the Activity.
        GoogleIabAct.start(context, userId, googleProductId, cno, adjustTrackToken, adjustTrackAmount, googleIabCallback);
    }

    /**
     * 根据PID列表去批量获取Google Iab 商品信息
     *
     * @param context                上下文
     * @param productIds             商品ID的列表
     * @param getGoogleIabPidsResult 结果回调
     */
    public static void getIabProducts(Context context,
                                      ArrayList<String> productIds,
                                      GoogleIabCallback<HashMap<String, GoogleIabProduct>> getGoogleIabPidsResult) {
        // Nothing happens, and no callback fires, when the context or callback is null; the
        // product list itself is not checked here.
        if (context != null && getGoogleIabPidsResult != null) {
            GoogleIabLogger.d("getIabProducts called, THREAD = " + Thread.currentThread().getId());
            GetIabProductsHelper helper = new GetIabProductsHelper(context, productIds, getGoogleIabPidsResult);
            // The lookup's results reach the caller only through the callback, not as a return
            // value.
            helper.execute();
        }
    }
}
