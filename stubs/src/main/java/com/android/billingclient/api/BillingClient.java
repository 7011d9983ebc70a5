// Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing), which is not
// served by Maven Central; only the members this project calls. It plays the Play store of one
// device, and it answers unpaid: it sells the products of its own list (PRODUCTS), a launched
// purchase ends as cancelled by the user, and the user owns nothing. Only code among the tests
// (src/test, in this package) can set a payer or give the user a purchase; the SDK, the example and
// the settings cannot. Listeners are called on the main looper, as the real library does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BillingClient {
    /** The in-app products this store sells. */
    private static final String[][] PRODUCTS = {
            // productId, price, price_amount_micros, title
            {"gem_60", "$0.99", "990000", "60 Gems"},
            {"gem_300", "$4.99", "4990000", "300 Gems"},
            {"gem_980", "$14.99", "14990000", "980 Gems"},
    };

    /** What the user owns and has not consumed, in every app of the device: nothing, unless a test adds it. */
    static final List<Purchase> owned = Collections.synchronizedList(new ArrayList<Purchase>());
    /** Who pays for a launched purchase: nobody, so the user cancels it, unless a test sets one. */
    static volatile Payer payer;

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(final BillingClientStateListener listener) {
        ready = true;
        post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!ready) {
            post(() -> listener.onSkuDetailsResponse(disconnected(), null));
            return;
        }
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            SkuDetails details = product(sku, params.type);
            if (details != null) {
                found.add(details);
            }
        }
        post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    /**
     * The flow's outcome always reaches the PurchasesUpdatedListener, once the user has answered
     * Play's purchase dialog; the result returned tells only whether the flow could start.
     */
    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        final SkuDetails details = params.skuDetails;
        final BillingResult launch;
        if (!ready) {
            launch = disconnected();
        } else if (details == null || product(details.getSku(), details.getType()) == null) {
            launch = new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "Item is not available for purchase");
        } else {
            launch = new BillingResult(BillingResponseCode.OK, "");
        }
        post(() -> {
            if (launch.getResponseCode() != BillingResponseCode.OK) {
                purchasesUpdatedListener.onPurchasesUpdated(launch, null);
            } else if (owns(details.getSku())) {
                purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(
                        BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned"), null);
            } else if (payer == null) {
                purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(
                        BillingResponseCode.USER_CANCELED, "The user cancelled the purchase"), null);
            } else {
                Purchase purchase = payer.pay(context.getPackageName(), params);
                owned.add(purchase);
                purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                        Collections.singletonList(purchase));
            }
        });
        return launch;
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.purchaseToken;
        final BillingResult result;
        if (!ready) {
            result = disconnected();
        } else if (removeOwned(token)) {
            result = new BillingResult(BillingResponseCode.OK, "");
        } else {
            result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user");
        }
        post(() -> listener.onConsumeResponse(result, token));
    }

    /** Synchronous; never null. Lists the in-app purchases the user owns and has not consumed. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        if (ready && SkuType.INAPP.equals(skuType)) {
            synchronized (owned) {
                list.addAll(owned);
            }
        }
        return new Purchase.PurchasesResult(list);
    }

    private static boolean owns(String sku) {
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if (purchase.getSku().equals(sku)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean removeOwned(String token) {
        synchronized (owned) {
            for (Iterator<Purchase> it = owned.iterator(); it.hasNext(); ) {
                if (it.next().getPurchaseToken().equals(token)) {
                    it.remove();
                    return true;
                }
            }
        }
        return false;
    }

    private static SkuDetails product(String sku, String type) {
        for (String[] p : PRODUCTS) {
            if (p[0].equals(sku) && SkuType.INAPP.equals(type)) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("productId", p[0]);
                    json.put("type", SkuType.INAPP);
                    json.put("price", p[1]);
                    json.put("price_amount_micros", Long.parseLong(p[2]));
                    json.put("price_currency_code", "USD");
                    json.put("title", p[3]);
                    json.put("description", p[3] + " for your account");
                    return new SkuDetails(json.toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service is disconnected");
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Makes the purchase that the user pays for: the store's order JSON with its token, and its signature. */
    interface Payer {
        Purchase pay(String packageName, BillingFlowParams params);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }
}
