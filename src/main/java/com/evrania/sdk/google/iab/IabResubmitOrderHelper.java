package com.evrania.sdk.google.iab;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.evrania.sdk.RTApiRequest;
import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.MetadataHelper;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.SharedPreferenceUtil;
import com.evrania.sdk.entity.R2Error;
import com.evrania.sdk.entity.response.ResponseBaseData;
import com.evrania.sdk.google.iab.entity.GooglePayLoad;
import com.evrania.sdk.google.iab.entity.R2PayResult;
import com.evrania.sdk.google.iab.utils.GoogleIabLogger;
import com.evrania.sdk.google.iab.utils.R2IABUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * THIS HELPER CLASS CALLS THE PURCHASE QUERY API TO FIND THE PURCHASED GOODS NOT CONSUMED YET<br>
 * MISSING PURCHASES ARE SAVED TO THE DB AND RESUBMITTED, THE PRE-REG PURCHASE IS SENT TO THE SDK SERVER DIRECTLY
 */
public class IabResubmitOrderHelper {

    // context
    private Context mCtx;

    // pay result db helper
    private volatile PayResultDbHelper payResultDbHelper;

    // pre-reg sku and extra data
    private volatile String preRegSku = "";
    private volatile String preRegExtraData = "";
    private volatile String userId = "";
    private volatile String roleId = "";
    private volatile String serverId = "";
    
    // handler for posting tasks to the thread which called start()
    private volatile Handler handler = null;

    // google play billing client
    private volatile BillingClient GooglePlayBillingClient = null;
    
    // g iab connection state
    private volatile boolean isConnected = false;

    // whether find the missing purchase
    private volatile boolean foundMissingPurchase = false;

    // purchases listener
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // nothing to do
        }
    };

    // query purchase task
    private Runnable queryToExecute = new Runnable() {
        // This runs on a worker thread started by queryPurchases(). Anything that needs the
        // caller's thread is posted through handler.
        @Override
        public void run() {
            // query the purchases
            Purchase.PurchasesResult queryResult = GooglePlayBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
            // For INAPP this lists the items the user currently owns, so consumable purchases show
            // up here until they are consumed.
            List<Purchase> purchases = queryResult.getPurchasesList();
            // check
            if(purchases != null && purchases.size() > 0) {
                // dumps all
                GoogleIabLogger.i("-------------------------- purchases ---------------------------");
                // Only PURCHASED items are handled. Pending items are skipped and stay owned for a
                // later query.
                for(Purchase item : purchases) {
                    GoogleIabLogger.i("item(json) => " + item.getOriginalJson());
                    // check state
                    if(item.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                        // ok the pre-reg purchase ?
                        if(!TextUtils.isEmpty(preRegSku) && preRegSku.equalsIgnoreCase(item.getSku())) {
                            // An item counts as the pre-reg purchase only when a pre-reg SKU is
                            // set and matches ignoring case. It goes straight to the server and is
                            // never saved to the db.
                            dealWithPreRegPurchaseInMainThread(item);
                        }else{
                            // not pre-reg purchase,missing purchase
                            foundMissingPurchase = true;
                            // Any other purchased item is treated as missing: it is saved to the
                            // db and then consumed.
                            dealWithMissingPurchase(item);
                        }
                    }// end purchased flag
                }// end for
                GoogleIabLogger.i("-------------------------------- end ------------------------------");

                // start the orders handler to send the saved results
                if(foundMissingPurchase) {
                    // The orders handler is started once, after all items are processed, not once
                    // per item.
                    sendPayResultsToServerInTheMainUiThread();
                }

            }else {
                // The connection is ended only when nothing was found. Otherwise it stays open so
                // the posted consume calls can use the client.
                GoogleIabLogger.e("can NOT NOT NOT find any purchases");
                // END THIS QUERYING CONNECTION
                end();
            }
        }
    };

    /**
     * <h1>ONLY USEFUL IN PREREG MODE</h1><br>
     * SET THE SKU FOR PRE-REG ACTION
     * @param productId product sku
     */
    public void setPreRegProductId(String productId) {
        preRegSku = productId;
    }

    /**
     * <h1>ONLY USEFUL IN PREREG MODE</h1><br>
     * SET THE EXTRA DATA FOR THE PRE-REG PURCHASE
     * @param extraData extra data
     */
    public void setPreRegExtraData(String extraData) {
        preRegExtraData = extraData;
    }

    /**
     * INITIALIZE THE USER ID
     * @param userId user id
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * INITIALIZE THE ROLE ID
     * @param roleId role id
     */
    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    /**
     * INITIALIZE THE SERVER ID
     * @param serverId server id
     */
    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /**
     * INITIALIZE
     * @param userId user id
     * @param roleId role id
     * @param serverId server id
     */
    public void initData(String userId, String roleId, String serverId, String preRegProductId, String preregExtraData) {
        // save the data
        this.userId = userId;
        this.roleId = roleId;
        this.serverId = serverId;
        // save the pre-reg data
        this.preRegSku = preRegProductId;
        this.preRegExtraData = preregExtraData;
    }

    public void initEmptyData() {

    }

    /**
     * GET THE SINGLETON INSTANCE OF THE IAB RESUMBMIT ORDER HELPER
     * @param ctx context
     * @return iab resubmit order helper
     */
    public static IabResubmitOrderHelper getInstance(Context ctx) {
        // A null context returns null, so callers must check the result.
        if(ctx == null) {
            return null;
        }

        if(instance == null) {
            synchronized (IabResubmitOrderHelper.class) {
                if(instance == null) {
                    // The application context keeps the singleton from holding an Activity.
                    instance = new IabResubmitOrderHelper(ctx.getApplicationContext());
                }
            }// end sync
        }
        return instance;
    }

    /**
     * PRIVATE CONSTRUCTOR
     * @param ctx context
     */
    private IabResubmitOrderHelper(Context ctx) {
        mCtx = ctx;
    }

    /**
     * START THIS QUERYING PROCESS
     */
    public void start() {

        // create the handler in the main ui thread
        try {
            R2Logger.i("IabResubmitOrderHelper.Handler is created in the thread = " + Thread.currentThread().getId());
            // The handler is created once and bound to the first calling thread's looper; later
            // start() calls reuse it from any thread.
            if(handler == null) {
                // On a thread with no Looper, myLooper() returns null and the constructor throws,
                // which leaves handler null.
                handler = new Handler(Looper.myLooper());
            }
        }catch(Exception e) {
            e.printStackTrace();
            handler = null;
        }
        // only created in the main ui thread
        if(handler == null) {
            R2Logger.e("Handler Must Be Created In The Main UI Thread");
            return;
        }

        // is connected to google iab
        if(isConnected) {
            // A connection left open by an earlier start() is reused. Otherwise a new client is
            // built and connected.
            queryPurchases();
        }else {
            startIab();
        }
    }

    /**
     * CREATE AND START IAB CONNECTION
     */
    private void startIab() {
        // log it
        GoogleIabLogger.i("start the iab connection");

        // create
        GooglePlayBillingClient = BillingClient.newBuilder(mCtx)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build();
        // try to connect
        GooglePlayBillingClient.startConnection(new BillingClientStateListener() {
            // listener
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The query runs only after setup reports OK. Any other code drops the client.
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    GoogleIabLogger.i("google iab set up successfully");
                    isConnected = true;
                    // query purchases
                    queryPurchases();
                }else {
                    // ERROR,CLOSE THE CONNECTION
                    end();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // ERROR HERE, JUST CLOSE THE CONNECTION
                end();
            }
        });
    }

    /**
     * SEND QUERY REQUEST TO GOOGLE IAB
     */
    private void queryPurchases() {
        // log it
        GoogleIabLogger.i("query the purchase");
        // submit
        new Thread(queryToExecute).start();
    }

    /**
     * CALL THE ORDERS HANDLER TO SEND THE SAVED PAY RESULTS
     */
    private void sendPayResultsToServerInTheMainUiThread() {
        // log it
        GoogleIabLogger.i("sendPayResultsToServerInTheMainUiThread is called");
        // Without a handler the saved results are not sent from here. They stay in the db for the
        // next start of the orders handler.
        if(handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // resubmit these orders which is still in the queue not finished
                    GoogleIabOrdersHandler.start(mCtx);
                }
            });
        }
    }

    /**
     * FIND A PURCHASED ITEM NOT CONSUMED AND PUT INTO THE QUEUE
     * @param purchase purchase
     */
    private void dealWithMissingPurchase(final Purchase purchase) {
        // log it
        GoogleIabLogger.e("find the missing purchase,now deal with it");
        // init db
        if(payResultDbHelper == null) {
            // The db helper is created lazily, on the first missing purchase.
            payResultDbHelper = new PayResultDbHelper(mCtx);
        }
        // product id
        String productId = purchase.getSku();
        // check developer payload
        String developerPayload = purchase.getDeveloperPayload();
        // developer payload is empty
        if(TextUtils.isEmpty(developerPayload)) {
            // get from local saved file
            developerPayload = SharedPreferenceUtil.getProductCnoUserIdMapping(mCtx, productId);
            // The fallback mapping is keyed by product id, so it holds at most one payload per
            // product.
            if(!TextUtils.isEmpty(developerPayload)) {
                GoogleIabLogger.e("find the developer payload in the local shared preferrence file");
            }
        }else {
            GoogleIabLogger.e("find the developer payload in the missing purchase");
        }
        String payloadUserId = "";
        String cno = "";
        // With no payload from either source, cno and the payload user id stay empty.
        if(!TextUtils.isEmpty(developerPayload)) {
            // log it
            GoogleIabLogger.e("developer_payload => " + developerPayload);
            // parse
            GooglePayLoad gPayLoad = new GooglePayLoad(developerPayload);
            payloadUserId = gPayLoad.getUserid();
            cno = gPayLoad.getCno();
        }
        // user id is empty,using local saved
        if(TextUtils.isEmpty(payloadUserId)) {
            // This falls back to the user id given through setUserId() or initData().
            payloadUserId = userId;
        }
        // new pay result
        R2PayResult payResult = new R2PayResult(mCtx, 
                productId,
                payloadUserId,
                MetadataHelper.getGameId(mCtx),
                cno,
                purchase.getOrderId(),
                purchase.getOriginalJson(),
                purchase.getSignature(),
                R2IABUtil.getAdref(mCtx),
                "y");
        // insert new missed purchase into local db
        try {
            // The insert saves nothing when both cno and order id are empty. A failed insert does
            // not stop the consume below.
            payResultDbHelper.insertNewPayResult(payResult);
        }catch(Exception e) {
            e.printStackTrace();
        }
        // consume the missing purchase from google iab
        if(handler != null) {
            // The consume is posted to the handler's thread and happens whether or not the row was
            // saved.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // log it
                    GoogleIabLogger.i("comsume => " + purchase.getSku());
                    consume(purchase.getPurchaseToken());
                }
            });
        }
    }

    /**
     * CONSUME PRODUCT
     * @param purchaseToken purchase token
     */
    private void consume(final String purchaseToken) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken).build();

        GooglePlayBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult,
                                          String purchaseToken) {
                // check result
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    GoogleIabLogger.i("[missing] comsume async successfully");
                }else {
                    // log it
                    GoogleIabLogger.e("[missing] failed to comsume async => [ errCode = " +
                            billingResult.getResponseCode() + ", errMsg = " +
                            billingResult.getDebugMessage() + " ]");
                }
            }
        });
    }

    /**
     * GET THE PRE-REG REWARDED PRODUCT FROM THE QUERY RESULT(SHOULD BE IN THE MAIN UI THREAD)
     * @param preRegRewardProductPurchase pre-reg purchase
     */
    private void dealWithPreRegPurchaseInMainThread(final Purchase preRegRewardProductPurchase) {
        if(preRegRewardProductPurchase == null) {
            return;
        }

        // With no handler the pre-reg purchase is dropped this time. It stays unconsumed, so a
        // later query finds it again.
        if(handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dealWithPreRegPurchase(preRegRewardProductPurchase);
                }
            });
        }
    }

    /**
     * SEND THE PRE-REG REWARDED PRODUCT TO THE SDK SERVER DIRECTLY
     * @param preRegPurchase pre-reg purchase
     */
    private void dealWithPreRegPurchase(final Purchase preRegPurchase) {
        // log it
        GoogleIabLogger.i("send the pre-reg purchase to the sdk server");
        // purchase token
        final String googleIabPurchaseToken = preRegPurchase.getPurchaseToken();
        // original json
        final String orderJson = preRegPurchase.getOriginalJson();
        // save or get the data
        JSONObject data;
        try {
            // using the saved data if any
            data = getPurchaseData(mCtx, googleIabPurchaseToken);
            // previous pre-reg purchase
            if(data == null) {
                data = new JSONObject();
                data.put(PRODUCT_ID, preRegSku);
                data.put(USER_ID, userId);
                data.put(ROLE_ID, roleId);
                data.put(SERVER_ID, serverId);
                data.put(EXTRA_DATA, preRegExtraData);
                data.put(ORIGINAL_JSON_DATA, orderJson);
                // save it
                putPurchaseData(mCtx, googleIabPurchaseToken, data);
            }else {
                GoogleIabLogger.e("using the local saved data");
            }
        }catch(Exception e) {
            e.printStackTrace();
            // If the data cannot be read or built, the request goes out with every field empty.
            data = new JSONObject();
        }
        // buiid request
        RTApiRequest request = new RTApiRequest(mCtx, "enplatPay", "gameBooking");
        // add arg and post data
        request.addPostData(PAY_CHANNEL, "android");
        // optString with "" posts an empty value for any missing key.
        request.addPostData(PRODUCT_ID, data.optString(PRODUCT_ID, ""));
        request.addPostData(USER_ID, data.optString(USER_ID, ""));
        request.addPostData(ROLE_ID, data.optString(ROLE_ID, ""));
        request.addPostData(SERVER_ID, data.optString(SERVER_ID, ""));
        request.addPostData(EXTRA_DATA, data.optString(EXTRA_DATA, ""));
        request.addPostData(ORIGINAL_JSON_DATA, data.optString(ORIGINAL_JSON_DATA, ""));
        // send it
        request.executeAsyncWithCallback(new R2Callback<ResponseBaseData>() {
            @Override
            public void onSuccess(ResponseBaseData data) {
                // consume this pre-reg purchase
                consumePreRegPurchase(googleIabPurchaseToken);
            }
            @Override
            public void onError(R2Error error) {
                // nothing to do
            }
            @Override
            public void onCancel() {
                // nothing to do
            }
        });
    }

    /**
     * CONSUME THE PRE-REG REWARDED PRODUCT
     * @param purchaseToken purchase token
     */
    private void consumePreRegPurchase(final String purchaseToken) {
        // log it
        GoogleIabLogger.i("start to consume the pre-reg purchase...");
        // consume
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken).build();

        GooglePlayBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult,
                                          String purchaseToken) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    GoogleIabLogger.i("comsume pre-reg purchase async successfully");
                }else {
                    // log it
                    GoogleIabLogger.e("comsume pre-reg purchase failed => [ code " +
                            billingResult.getResponseCode() + ", msg = " +
                            billingResult.getDebugMessage()+ " ]");
                }
            }
        });
    }

    /**
     * GET SAVED DATA OF A CERTAIN PURCHASE-ORIGINAL JSON MAPPING
     * @param ctx context
     * @param purchaseToken purchase token
     * @return json data
     */
    private JSONObject getPurchaseData(Context ctx, final String purchaseToken) {
        // An empty token returns null, so the caller builds fresh data.
        if(TextUtils.isEmpty(purchaseToken)) {
            return null;
        }

        JSONObject d = null;
        // get saved data
        String data = SharedPreferenceUtil.getString(ctx, purchaseToken);
        if(!TextUtils.isEmpty(data)) {
            try {
                // Stored text that does not parse is treated as absent.
                d = new JSONObject(data);
            }catch(Exception e) {
                e.printStackTrace();
                d = null;
            }
        }
        return d;
    }

    /**
     * SAVE DATA OF A CERTAIN PURCHASE TOKEN-ORIGINAL JSON MAPPING RELATION
     * @param ctx context
     * @param purchaseToken purchase token
     * @param data json data
     */
    private void putPurchaseData(Context ctx, final String purchaseToken, JSONObject data) {
        if(TextUtils.isEmpty(purchaseToken) || data == null) {
            return;
        }

        SharedPreferenceUtil.putString(ctx, purchaseToken, data.toString());
    }

    /**
     * CLOSE THIS CONNECTION
     */
    public void end() {
        try {
            if(GooglePlayBillingClient != null) {
                GooglePlayBillingClient.endConnection();
                // The flag and the client are cleared together, so the next start() reconnects
                // from scratch.
                isConnected = false;
                GooglePlayBillingClient = null;
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    // json data
    private static final String PRODUCT_ID = "productId";
    /**
     * These keys name both the fields of the saved JSON and the request's post parameters.
     */
    private static final String USER_ID = "userId";
    private static final String ROLE_ID = "roleId";
    private static final String SERVER_ID = "serverId";
    private static final String EXTRA_DATA = "extraData";
    private static final String ORIGINAL_JSON_DATA = "orderJson";
    private static final String PAY_CHANNEL = "payChannel";

    // singleton instance
    private static volatile IabResubmitOrderHelper instance = null;
}
