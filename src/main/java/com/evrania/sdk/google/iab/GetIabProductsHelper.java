/*
 * Looks up store details for a list of in-app product ids through the Play Billing client and
 * hands the result to a callback once. execute builds a client and starts a connection. A
 * successful setup triggers the async details query, whose response is matched back to the
 * requested ids. Every path after the connection starts ends in quitOnSuccess or quitOnError, and
 * both close the connection before calling the callback.
 */
package com.evrania.sdk.google.iab;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.evrania.sdk.google.iab.callbacks.GoogleIabCallback;
import com.evrania.sdk.google.iab.entity.GoogleIabError;
import com.evrania.sdk.google.iab.entity.GoogleIabProduct;
import com.evrania.sdk.google.iab.utils.GoogleIabLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GetIabProductsHelper {
    private GoogleIabCallback<HashMap<String, GoogleIabProduct>> callback = null;
    private ArrayList<String> skus = null;
    private Context mAppContext = null;
    private BillingClient mBillingClient;
    /**
     * Gives the billing client builder a purchase listener; purchase updates are ignored by this
     * class.
     */
    private PurchasesUpdatedListener emptyPurchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

        }
    };
    private volatile HashMap<String, GoogleIabProduct> products;

    public GetIabProductsHelper(final Context context, final ArrayList<String> googleProductIdList, GoogleIabCallback<HashMap<String, GoogleIabProduct>> cb) {
        // With a null callback or context the fields stay null, and execute later does nothing.
        if (cb == null || context == null) {
            return;
        }
        mAppContext = context.getApplicationContext();
        callback = cb;
        // The ids are copied, so later changes to the caller's list do not affect the query. An
        // empty or null list leaves skus null, and execute then returns without calling the
        // callback.
        if (googleProductIdList != null && googleProductIdList.size() > 0) {
            skus = new ArrayList<>();
            skus.addAll(googleProductIdList);
        }
    }

    public void execute() {
        if (callback == null || mAppContext == null) {
            return;
        }
        if (skus == null || skus.size() <= 0) {
            return;
        }
        //set up the sdk client
        mBillingClient = BillingClient.newBuilder(mAppContext)
                .setListener(emptyPurchasesUpdatedListener)
                .enablePendingPurchases()// !important
                .build();

        // The client built just above replaces any earlier one on each execute call, and the query
        // only starts once setup reports OK.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    GoogleIabLogger.i("google iab set up successfully");
                    querySkuDetails();
                } else {
                    quitOnError(new GoogleIabError(billingResult.getResponseCode(), billingResult.getDebugMessage()));
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection is reported with the fixed code -505 and ends the request;
                // no reconnect is attempted.
                quitOnError(new GoogleIabError(-505,"onBillingServiceDisconnected"));
            }
        });
    }

    private void querySkuDetails(){
        GoogleIabLogger.i("---google iab starts to query the sku details---");
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skus).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(builder.build(), skuDetailsResponseListener);
    }

    private SkuDetailsResponseListener skuDetailsResponseListener = new SkuDetailsResponseListener() {
        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
            // An OK code with a null or empty list still goes to quitOnError, carrying the OK
            // response code.
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                if(list != null && list.size() > 0){
                    GoogleIabLogger.i("query the sku details successfully");
                    handleQueryResult(list);
                    return;
                }
            }
            quitOnError(new GoogleIabError(billingResult.getResponseCode(), billingResult.getDebugMessage()));
        }
    };

    private void handleQueryResult(List<SkuDetails> list){
        products = new HashMap<>();
        final int N = skus.size();
        // Each requested id is compared case-insensitively with every returned sku and stored
        // under the requested spelling. For example, requesting gem_a and GEM_B when only gem_b
        // comes back yields one entry keyed GEM_B, and gem_a is simply absent from the map.
        for(int i = 0; i < N; ++i){
            final String key = skus.get(i);
            for(SkuDetails skuDetails : list){
                if(key.equalsIgnoreCase(skuDetails.getSku())){
                    GoogleIabLogger.i(key + " => " + skuDetails.toString());
                    products.put(key, new GoogleIabProduct(skuDetails));
                }
            }
        }
        quitOnSuccess();
    }

    private void quitOnSuccess() {
        GoogleIabLogger.e("GetIabProductsHelper quitOnSuccess() called in thread " + Thread.currentThread().getId());
        if (callback == null) {//must be existing since it is checked at constructor
            return;
        }

        // The connection is closed before the callback runs, so the callback cannot use this
        // client for further calls.
        mBillingClient.endConnection();
        callback.onSuccess(products);
        return;
    }

    private void quitOnError(final GoogleIabError error) {
        GoogleIabLogger.e("GetIabProductsHelper quitOnError() called in thread " + Thread.currentThread().getId());
        if (callback == null) {//must be existing since it is checked at constructor
            return;
        }
        mBillingClient.endConnection();
        callback.onError(error);
        return;
    }
}
