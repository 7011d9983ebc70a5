/*
 * Runs one in-app purchase of a consumable product through the Play Billing client inside a
 * short-lived activity and reports the outcome through a static callback. The static start methods
 * store the callback, pack the product id and a payload into intent extras and launch the
 * activity, whose onCreate reads them back and opens a billing connection. Once setup succeeds, a
 * background thread scans for purchased but unacknowledged items while the product details are
 * queried; a matching detail launches the billing flow on the UI thread. A returned purchase is
 * consumed, written to the local pay-result database, sent to the server by a worker thread with
 * up to three tries, and then deleted from the database. quitOnSuccess, quitOnCancel and
 * quitOnError invoke the callback on the UI thread and finish the activity, and onDestroy ends the
 * billing connection.
 */
package com.evrania.sdk.google.iab;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.evrania.sdk.common.utils.MetadataHelper;
import com.evrania.sdk.common.utils.SharedPreferenceUtil;
import com.evrania.sdk.google.iab.callbacks.GoogleIabCallback;
import com.evrania.sdk.google.iab.entity.GoogleIabError;
import com.evrania.sdk.google.iab.entity.GoogleIabResult;
import com.evrania.sdk.google.iab.entity.GooglePayLoad;
import com.evrania.sdk.google.iab.entity.R2AdjustData;
import com.evrania.sdk.google.iab.entity.R2PayResult;
import com.evrania.sdk.google.iab.utils.GoogleIabLogger;
import com.evrania.sdk.google.iab.utils.R2IABUtil;
import com.evrania.sdk.google.iab.utils.R2LoadingView;
import com.evrania.sdk.track.R2TrackApi;
import com.evrania.sdk.track.TrackEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GoogleIabAct extends Activity {
    /**
     * PAY_DATA names the nested bundle that holds PRODUCT_ID and PAYLOAD, while USER_ID and CNO
     * travel as top-level intent extras.
     */
    private static final String PAY_DATA = "_pay_data";
    private static final String PRODUCT_ID = "_product_id";
    private static final String PAYLOAD = "_payload";
    private static final String USER_ID = "user_id";
    private static final String CNO = "cno";

    /**
     * Static because the activity instance is created by the system and cannot receive the
     * callback any other way; each start call overwrites it, so only the most recent caller is
     * notified.
     */
    private static GoogleIabCallback<GoogleIabResult> iabCallback;

    /**
     * Filled in onCreate and then read from listener code and worker threads, which is why these
     * are volatile.
     */
    private volatile String SKU = "";
    private volatile String payload = "";
    private volatile String userId = "";
    private volatile String cno = "";

    /**
     * Built anew in each startIab run, used by every listener below and closed in onDestroy.
     */
    private BillingClient mBillingClient;

    /**
     * Stays null until onCreate has passed the product-id check.
     */
    private PayResultDbHelper payResultDbHelper = null;

    /**
     * googleIabResult is created in onCreate and filled by dealWithSuccessfulPurchase; r2PayResult
     * is set in notifySdkServer and read by its sending thread.
     */
    private volatile GoogleIabResult googleIabResult = null;
    private volatile R2PayResult r2PayResult = null;

    /**
     * Set only when the details response contains an entry matching SKU, and purchase() hands it
     * to the billing flow.
     */
    private volatile SkuDetails skuDetails;

    /**
     * Records the tracking data first and then delegates to the plain start overload, so the
     * record is stored even if the purchase later fails or is cancelled.
     */
    public static void start(Context context, String userId, String skuId, String cno, String adjustToken
            , double trackAmount, GoogleIabCallback<GoogleIabResult> callback) {
        saveAdjustDatToLocalDb(context, skuId, adjustToken, trackAmount);
        start(context, userId, skuId, cno, callback);
    }

    /**
     * Writes a row only when the token is non-empty and the amount is positive; for example, an
     * amount of 0 or an empty token skips the database entirely.
     */
    private static void saveAdjustDatToLocalDb(Context context, String skuId, String adjustToken, double trackAmount) {
        if (!TextUtils.isEmpty(adjustToken) && trackAmount > 0) {
            try {
                R2AdjustData r2AdjustData = new R2AdjustData();
                r2AdjustData.setProductId(skuId);
                r2AdjustData.setTrackToken(adjustToken);
                r2AdjustData.setTrackAmount(trackAmount);

                // The row is inserted only with a non-null context and when the entity does not
                // report itself as empty.
                if (context != null && !r2AdjustData.isEmpty()) {
                    AdjustDataDbHelper adjustDataDb = new AdjustDataDbHelper(context);
                    adjustDataDb.insertNewAdjustData(r2AdjustData);
                }
            } catch (Exception e) {
                // The exception is only logged, so a database failure here does not stop the
                // purchase from being launched.
                GoogleIabLogger.i("exception when saving the adjust data");
            }
        }
    }

    public static void start(Context context, String userId, String skuId, String cno
            , GoogleIabCallback<GoogleIabResult> callback) {
        // The callback must be stored before startActivity, because the activity reads it only
        // from this static field.
        iabCallback = callback;

        // The payload JSON is built from userId and cno; onCreate later stores it per product id.
        String payload = GooglePayLoad.toJSONStr(userId,cno);
        Bundle info = new Bundle();
        info.putString(PRODUCT_ID, skuId);
        info.putString(PAYLOAD, payload);

        Intent intent = new Intent(context, GoogleIabAct.class);
        intent.putExtra(PAY_DATA, info);
        intent.putExtra(USER_ID, userId);
        intent.putExtra(CNO, cno);
        // FLAG_ACTIVITY_NEW_TASK is needed when context is not an Activity, for example an
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // A missing intent finishes the activity silently, without calling the callback.
        if (intent == null) {
            finish();
            return;
        }

        // If the bundle is absent, SKU stays "" and the check below quits with an error; getString
        // returning null is also caught by TextUtils.isEmpty.
        Bundle bundle = intent.getBundleExtra(PAY_DATA);
        if (bundle != null) {
            SKU = bundle.getString(PRODUCT_ID);
            payload = bundle.getString(PAYLOAD);
            GoogleIabLogger.i("this.payload = " + payload);
        }
        // if no sku info, quit here
        if (TextUtils.isEmpty(SKU)) {
            quitOnError(new GoogleIabError(-2, "NO IAB PAY DATA"));
            return;
        }
        // Kept by product id: IabResubmitOrderHelper reads it back for a purchase left unconsumed.
        SharedPreferenceUtil.putProductCnoUserIdMapping(getApplicationContext(), SKU, payload);


        userId = intent.getStringExtra(USER_ID);
        cno = intent.getStringExtra(CNO);

        payResultDbHelper = new PayResultDbHelper(getApplicationContext());
        googleIabResult = new GoogleIabResult();

        startIab();
    }

    private void startIab() {
        GoogleIabLogger.i("--- google iab starts to set up ---");
        // The cancel flag is reset and the progress dialog is shown before the connection starts,
        // so the user sees progress during setup.
        isCancelled = false;
        showSystemDefaultProgressDialog();

        // Receives the result of the billing flow: OK with a list consumes each purchase, user
        // cancel and already-owned both end as a cancel, and any other code ends as an error
        // carrying the billing response code.
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                // OK with a null list matches none of the first three branches and falls to the
                // last one, so it reports an error whose code is OK.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    for (Purchase purchase : list) {
                        consumePurchaseAsync(purchase);
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    GoogleIabLogger.e("purchasesUpdatedListener => callback USER_CANCELED");
                    // User pressed back or canceled a dialog
                    quitOnCancel();
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    GoogleIabLogger.e("purchasesUpdatedListener => callback ITEM_ALREADY_OWNED");
                    // Already-owned is reported as a cancel, not an error; the startup scan in
                    // queryToExecute is what consumes purchased items that were never
                    // acknowledged.
                    quitOnCancel();
                } else {
                    int errCode = billingResult.getResponseCode();
                    String errMsg = billingResult.getDebugMessage();
                    GoogleIabLogger.e("purchasesUpdatedListener => callback ERROR [ errCode = " + errCode + ", errMsg = " + errMsg + " ]");
                    quitOnError(new GoogleIabError(errCode, errMsg));
                }
            }
        };


        mBillingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(purchasesUpdatedListener)
                .build();


        BillingClientStateListener listener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Both queries start together; the scan runs on its own thread and the details
                // query is asynchronous, so their relative order is not fixed.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    GoogleIabLogger.i("google iab set up successfully");
                    queryPurchases();
                    querySkuDetails();
                } else {
                    int errCode = billingResult.getResponseCode();
                    String errMsg = "IAB SETUP FAILED [" + billingResult.getDebugMessage() + "]";
                    GoogleIabLogger.e("google iab failed to set up,[ errCode = " + errCode + ", errMsg = " + billingResult.getDebugMessage() + " ]");
                    quitOnError(new GoogleIabError(errCode, errMsg));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                GoogleIabLogger.e("google iab failed to set up => onBillingServiceDisconnected");
                // A disconnect is treated as fatal and no reconnection is attempted; the activity
                // quits with code -1.
                quitOnError(new GoogleIabError(-1, "google iab failed to set up => onBillingServiceDisconnected"));
            }
        };

        mBillingClient.startConnection(listener);
    }

    private void querySkuDetails() {
        GoogleIabLogger.i("--- google iab starts to query the sku details ---");

        // Only the single SKU is queried, as the INAPP type.
        List<String> skuList = new ArrayList<>();
        skuList.add(SKU);


        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(params.build(), skuDetailsResponseListener);
    }

    /**
     * Picks the first detail whose sku equals SKU ignoring case. If the list holds no match,
     * neither purchase nor quit is called from here, so the activity stays open with its progress
     * dialog.
     */
    private SkuDetailsResponseListener skuDetailsResponseListener = new SkuDetailsResponseListener() {
        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
            // An OK response with an empty list takes the else branch and is reported as a query
            // failure carrying the OK code.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0) {
                GoogleIabLogger.i("--- query the sku details successfully ---");
                SkuDetails details = null;
                for (SkuDetails skuDetails : list) {
                    if (SKU.equalsIgnoreCase(skuDetails.getSku())) {
                        details = skuDetails;
                        break;
                    }
                }

                if (details != null) {
                    GoogleIabLogger.i(details.toString());
                    skuDetails = details;
                    purchaseInTheMainUiThread();
                }
            } else {
                int errCode = billingResult.getResponseCode();
                String errMsg = billingResult.getDebugMessage();
                GoogleIabLogger.e("failed to query the sku details, [ errCode = " + errCode + ", errMsg = " + errMsg + " ]");
                quitOnError(new GoogleIabError(errCode, "QUERY SKU DETAILS FAILED ["+billingResult.getDebugMessage()+"]"));
            }
        }
    };


    /**
     * Posts purchase() to the UI thread so the flow is launched there regardless of which thread
     * delivered the details.
     */
    private void purchaseInTheMainUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                purchase();
            }
        });
    }

    private void purchase() {
        GoogleIabLogger.i("--- google iab starts to purchase ---");
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(this.skuDetails)
                .setObfuscatedAccountId(userId)
                .setObfuscatedProfileId(cno)
                .build();


        int code = mBillingClient.launchBillingFlow(this, flowParams)
                    .getResponseCode();

        // A failed launch is only logged, and no quit method is called from this method.
        if (code == BillingClient.BillingResponseCode.OK) {
            GoogleIabLogger.i("--- launch Billing Flow successfully ---");
        } else {
            GoogleIabLogger.e("failed to the launch Billing Flow, errCode = " + code);
        }
    }

    /**
     * Builds the local googleIabResult from the given purchase for the callback.
     * @param currentPurchase
     */
    private void dealWithSuccessfulPurchase(Purchase currentPurchase) {
        GoogleIabLogger.i("--- build the iab result for the callback ---");

        // Response 0 and the message "success" are fixed values; the remaining fields are copied
        // straight from the purchase.
        googleIabResult.mResponse = 0;
        googleIabResult.mMessage = "success";
        googleIabResult.mItemType = BillingClient.SkuType.INAPP;
        googleIabResult.mOrderId = currentPurchase.getOrderId();
        googleIabResult.mPackageName = currentPurchase.getPackageName();
        googleIabResult.mSku = currentPurchase.getSku();
        googleIabResult.mPurchaseTime = currentPurchase.getPurchaseTime();
        googleIabResult.mDeveloperPayload = currentPurchase.getDeveloperPayload();
        googleIabResult.mToken = currentPurchase.getPurchaseToken();

        googleIabResult.mOriginalJson = currentPurchase.getOriginalJson();
        googleIabResult.mSignature = currentPurchase.getSignature();
        try {
            // purchaseState is read from the raw purchase JSON; optInt yields 0 when the key is
            // absent, and a parse failure leaves the field unchanged.
            JSONObject jsonObject = new JSONObject(googleIabResult.mOriginalJson);
            googleIabResult.mPurchaseState  = jsonObject.optInt("purchaseState");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Consumes the purchase right away. The local record and the server notification happen only
     * after the consume succeeds, so a purchase whose consume fails is not written to the database
     * here.
     */
    private void consumePurchaseAsync(final Purchase purchase) {
        GoogleIabLogger.i("purchase data(json) => " + purchase.toString());
        GoogleIabLogger.i("--- google iab starts to comsume async the purchase ---");

        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                // Only a successful consume leads to notifySdkServer; any other code quits with
                // that billing code.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    GoogleIabLogger.i("--- comsume async successfully ---");

                    // notify the SDK server
                    notifySdkServer(purchase);
                } else {
                    int errCode = billingResult.getResponseCode();
                    GoogleIabLogger.e("failed to comsume async => [ errCode = " + errCode + ", errMsg = " + billingResult.getDebugMessage() + " ]");
                    GoogleIabLogger.e("**** This order will enter Google's historical order, and it will be refunded if it expires ****");
                    quitOnError(new GoogleIabError(errCode,"Comsume failed,This order will enter Google's historical order, and it will be refunded if it expires"));
                }
            }
        });

    }

    private void notifySdkServer(final Purchase purchase) {
        GoogleIabLogger.i("---- notifySdkServer called ----");
        GoogleIabLogger.i("--- saving the pay result in the local database ---");
        // The trailing "n" marks a purchase from the live flow; handleTheMissingPurchase uses "y"
        // for recovered purchases.
        r2PayResult = new R2PayResult(getApplicationContext(),SKU,userId,
                MetadataHelper.getGameId(getApplicationContext()), cno, purchase.getOrderId(),
                purchase.getOriginalJson(),purchase.getSignature(), R2IABUtil.getAdref(getApplicationContext()),"n");

        // The record is saved before sending, so it stays in the database if the send fails.
        if (payResultDbHelper != null) {
            try {
                payResultDbHelper.insertNewPayResult(r2PayResult);
                GoogleIabLogger.i("r2 pay result is locally saved");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The send runs on a worker thread, which is why the quit methods and logFirstChargeEvent
        // post their work back to the UI thread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Integer.MIN_VALUE means no response code was obtained; an exception keeps
                // whatever value an earlier attempt returned.
                int rspCode = Integer.MIN_VALUE;

                // up to 3 attempts
                int repeat = 3;
                // Tries at most three times and stops early on 200 or 201. For example, 500, 500,
                // 200 makes three calls and ends on 200; three exceptions leave MIN_VALUE; 500
                // then two exceptions ends on 500.
                while (repeat > 0) {
                    try {
                        rspCode = PayResultSender.notifySdkServerFirstTime_(r2PayResult,getApplicationContext());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (rspCode == 200 || rspCode == 201)
                        break;
                    repeat--;
                }

                // Any obtained code, even one other than 200 or 201, deletes the local record, so
                // the orders handler will not resend it.
                if (rspCode != Integer.MIN_VALUE) {
                    GoogleIabLogger.e("pay result is successfully sent to the server this time,now delete it from the db");
                    if (payResultDbHelper != null) {
                        try {
                            payResultDbHelper.deletePayResult(r2PayResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // 201 also fires the first-charge event, then falls into the same success path
                    // as 200.
                    if(rspCode == 201){
                        logFirstChargeEvent();
                    }
                    if (rspCode == 200 || rspCode == 201) {
                        dealWithSuccessfulPurchase(purchase);
                        quitOnSuccess(googleIabResult);
                    } else {
                        quitOnError(new GoogleIabError(-11, "Although pay result is successfully sent to the server this time, response code is not 0 or 1"));
                    }

                } else {
                    // The record stays in the database and GoogleIabOrdersHandler is started to
                    // send the stored pay results.
                    GoogleIabLogger.e("failed to send pay result to the server this time,now start the sending thread to handle it");
                    GoogleIabOrdersHandler.start(getBaseContext());
                    quitOnError(new GoogleIabError(-12, "failed to send pay result to the server this time"));
                }
            }
        };

        thread.start();

    }

    private Runnable queryToExecute = new Runnable() {
        @Override
        public void run() {
            // Runs on the thread started by queryPurchases and lists the INAPP purchases the
            // client reports for this account.
            Purchase.PurchasesResult queryAlreadyPurchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);

            if (queryAlreadyPurchasesResult != null) {
                List<Purchase> alreadyPurchases = queryAlreadyPurchasesResult.getPurchasesList();
                if (alreadyPurchases != null && alreadyPurchases.size() > 0) {
                    GoogleIabLogger.e("================= purchases =================");
                    for (Purchase purchase : alreadyPurchases) {
                        GoogleIabLogger.i("purchase => " + purchase.toString());

                        // Only purchased items that are not yet acknowledged are consumed; items
                        // in any other state are only logged.
                        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            if(!purchase.isAcknowledged()) {
                                GoogleIabLogger.e("--- Opps,find the missing purchase ---");
                                consumeMissingPurchaseInTheMainUiThread(purchase);
                            }
                        }else{
                           GoogleIabLogger.e("**** No consumption rights ****");
                        }
                    }
                    GoogleIabLogger.e("==================== end ====================");
                } else {
                    GoogleIabLogger.e("**** No unconsumed orders ****");
                }
            }
        }
    };

    private void queryPurchases() {
        GoogleIabLogger.i("--- google iab starts to query the purchases ---");
        // The scan gets its own thread instead of running inside the setup callback.
        new Thread(queryToExecute).start();
    }


    private void consumeMissingPurchaseInTheMainUiThread(final Purchase purchase) {
        GoogleIabLogger.i("--- consumeMissingPurchaseInTheMainUiThread is called ---");
        // The consume is started from the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String token = purchase.getPurchaseToken();
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(token)
                        .build();
                mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String s) {
                        // Both branches end in quitOnCancel, so finding a missing purchase reports
                        // a cancel to the caller and finishes this activity, whatever state the
                        // current purchase flow is in.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            GoogleIabLogger.i("--- [missing] comsume async successfully ---");
                            handleTheMissingPurchase(purchase);
                            quitOnCancel();
                        } else {
                            int errCode = billingResult.getResponseCode();
                            String errMsg = billingResult.getDebugMessage();
                            GoogleIabLogger.e("**** This order will enter Google's historical order, and it will be refunded if it expires ****");
                            GoogleIabLogger.e("[missing] failed to comsume async => [ errCode = " + errCode + ", errMsg = " + errMsg + " ]");
                            quitOnCancel();
                        }
                    }
                });
            }
        });
    }

    /**
     * Saves the missing purchase in the local database and starts the handler
     * that sends the stored pay results to the SDK server.
     */
    private void handleTheMissingPurchase(Purchase missingPurchase) {
        // The user and cno come from the account identifiers set in purchase(); when those are
        // null, empty strings are stored instead.
        String sku = missingPurchase.getSku();
        String userId;
        String cno;
        if (missingPurchase.getAccountIdentifiers() != null) {
            userId = missingPurchase.getAccountIdentifiers().getObfuscatedAccountId();
            cno = missingPurchase.getAccountIdentifiers().getObfuscatedProfileId();
            GoogleIabLogger.e("handleTheMissingPurchase _cno :" + cno + "; _userId :" + userId);
        } else {
            userId = "";
            cno = "";
        }

        // The "y" flag marks a recovered purchase. It is not sent from here but left in the
        // database for GoogleIabOrdersHandler.
        R2PayResult missingR2PayResult = new R2PayResult(getApplicationContext(),sku, userId,
                MetadataHelper.getGameId(getApplicationContext()), cno, missingPurchase.getOrderId(),
                missingPurchase.getOriginalJson(), missingPurchase.getSignature(),R2IABUtil.getAdref(getApplicationContext()),"y");

        if (payResultDbHelper != null) {
            try {
                payResultDbHelper.insertNewPayResult(missingR2PayResult);
                GoogleIabLogger.i("missingR2PayResultis locally saved");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * notify the sdk server
         */
        GoogleIabOrdersHandler.start(getBaseContext());

    }

    /**
     * 首次付费事件上报
     */
    private void  logFirstChargeEvent(){
        // Posted to the UI thread because it is called from the sending worker thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TrackEvent firstChargeEvent = new TrackEvent();
                R2TrackApi.getInstance().trackFirstCharge(getBaseContext(), firstChargeEvent);
            }
        });
    }

    private void logPayEvent(GoogleIabResult rst) {
        TrackEvent payEvent = new TrackEvent();
        // The order_id parameter takes cno, not the store order id.
        payEvent.setParam("product_id", SKU);
        payEvent.setParam("order_id", cno);

        // The signature, original JSON and public key are attached only when a Google public key
        // is configured in the metadata.
        if (!TextUtils.isEmpty(MetadataHelper.getGooglePublicKey(getBaseContext()))) {
            // so you can get the sign and original json in the event params
            payEvent.setParam("google_signature", rst.getSignature());
            payEvent.setParam("google_original_json", rst.getOriginalJson());
            payEvent.setParam("google_public_key", MetadataHelper.getGooglePublicKey(getBaseContext()));
        }

        R2TrackApi.getInstance().trackPay(getBaseContext(), payEvent);
    }


    private void quitOnSuccess(final GoogleIabResult rst) {
        GoogleIabLogger.i("quitOnSuccess() called");
        // Called from the sending worker thread, so the pay event, the callback and finish are all
        // posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logPayEvent(rst);

                if(iabCallback != null) {
                    iabCallback.onSuccess(rst);
                }
                finish();
            }
        });
    }

    private void quitOnCancel() {
        GoogleIabLogger.e("quitOnCancel() called");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The static callback may be null, and finish runs either way.
                if(iabCallback != null) {
                    iabCallback.onCancel();
                }
                finish();
            }
        });
    }

    private void quitOnError(final GoogleIabError error) {
        GoogleIabLogger.e("quitOnError => [ errCode:" + error.getCode() + ", errMsg = " + error.getDescription() + " ]");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Error codes passed in here are either billing response codes or the negative
                // values chosen at each call site.
                if(iabCallback != null) {
                    iabCallback.onError(error);
                }
                finish();
            }
        });
    }

    /**
     * cancelledByProgram tells a cancel made by code apart from one made by the user; isCancelled
     * is set on every cancel.
     */
    private R2LoadingView dialog = null;
    private volatile boolean cancelledByProgram = false;
    private volatile boolean isCancelled = false;

    private void showSystemDefaultProgressDialog() {
        // Any previous dialog is cancelled with cancelledByProgram set first, so its listener does
        // not call quitOnCancel.
        if (dialog != null) {
            cancelledByProgram = true;
            dialog.cancel();
            dialog = null;
        }

        dialog = new R2LoadingView(this);
        // Back presses and outside touches cannot cancel this dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // Both flags are reset before the new listener is attached.
        isCancelled = false;
        cancelledByProgram = false;

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isCancelled = true;
                if (!cancelledByProgram) {
                    // cancelled by user
                    GoogleIabLogger.e("--- user cancelled the purchase process,OnCancelListener() called ---");
                    quitOnCancel();
                }
            }
        });

        dialog.show();
    }

    private void cancelSystemDefaultProgressDialog() {
        try {
            if (dialog != null) {
                // This clears cancelledByProgram before cancelling, so the listener treats the
                // cancel like a user one and calls quitOnCancel.
                cancelledByProgram = false;
                dialog.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelOnDestroy() {
        try {
            if (dialog != null) {
                // The flag is set true so that destroying the activity does not report a cancel to
                // the callback.
                cancelledByProgram = true;
                dialog.cancel();
                dialog = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        // The lifecycle overrides from onStart through onStop only log and then call the
        // superclass method.
        GoogleIabLogger.i(this.getClass().getSimpleName() + "-onStart() called");
        super.onStart();
    }

    @Override
    protected void onRestart() {
        GoogleIabLogger.i(this.getClass().getSimpleName() + "-onRestart() called");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        GoogleIabLogger.i(this.getClass().getSimpleName() + "-onResume() called");
        super.onResume();
    }

    @Override
    public void onPause() {
        GoogleIabLogger.i(this.getClass().getSimpleName() + "-onPause() called");
        super.onPause();
    }

    @Override
    public void onStop() {
        GoogleIabLogger.i(this.getClass().getSimpleName() + "-onStop() called");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        GoogleIabLogger.i(this.getClass().getSimpleName() + "-onDestroy() called");

        // The connection is ended before the dialog is dismissed; an exception in either step is
        // caught so super.onDestroy still runs.
        try {
            if (mBillingClient != null)
                mBillingClient.endConnection();

            cancelOnDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

}
