// Stand-in for the AppsFlyer Android SDK's AppsFlyerLib (com.appsflyer), which this project cannot
// have from a registry: no attribution service is reached. It keeps in memory what it is sent, and
// logs a line for each call. It answers to both the names the trackers compile against (init, start,
// logEvent, validateAndLogInAppPurchase) and the older names R2AF calls by reflection (startTracking,
// trackEvent).
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyerStandIn";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** One event as the SDK was sent it. */
    public static class LoggedEvent {
        public final String name;
        public final Map<String, Object> values;

        LoggedEvent(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private AppsFlyerInAppPurchaseValidatorListener validatorListener;
    private boolean started;
    private boolean debugLog;
    private String customerUserId;
    private String uid;
    private final List<LoggedEvent> events = new ArrayList<>();
    private final List<String> referrers = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        Log.i(TAG, "init devKey=" + devKey);
        this.devKey = devKey;
        this.conversionListener = conversionListener;
        return this;
    }

    public void start(Context context) {
        Log.i(TAG, "start, devKey=" + devKey);
        started = devKey != null && devKey.length() > 0;
    }

    /** The older name of start. */
    public void startTracking(Application application) {
        start(application);
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
        this.validatorListener = listener;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "logEvent " + eventName + " " + eventValues);
        events.add(new LoggedEvent(eventName, eventValues));
    }

    /** The older name of logEvent. */
    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        logEvent(context, eventName, eventValues);
    }

    /**
     * Checks the Google Play signature of the purchase against the public key; a valid purchase is
     * logged as a purchase event, and the validator listener hears the outcome.
     */
    public void validateAndLogInAppPurchase(Context context, String publicKey, String signature, String purchaseData,
                                            String price, String currency, Map<String, String> additionalParameters) {
        Log.i(TAG, "validateAndLogInAppPurchase price=" + price + " currency=" + currency + " " + additionalParameters);
        boolean valid;
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(purchaseData.getBytes("UTF-8"));
            valid = verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            valid = false;
        }
        if (valid) {
            Map<String, Object> values = new HashMap<String, Object>(additionalParameters);
            values.put(AFInAppEventParameterName.REVENUE, price);
            values.put(AFInAppEventParameterName.CURRENCY, currency);
            logEvent(context, AFInAppEventType.PURCHASE, values);
        }
        if (validatorListener != null) {
            if (valid) {
                validatorListener.onValidateInApp();
            } else {
                validatorListener.onValidateInAppFailure("the purchase signature does not match the public key");
            }
        }
    }

    /** The device's AppsFlyer id, made the first time it is asked for and kept for the process. */
    public synchronized String getAppsFlyerUID(Context context) {
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new SecureRandom().nextLong());
            Log.i(TAG, "new AppsFlyer uid " + uid);
        }
        return uid;
    }

    public void setCustomerUserId(String customerUserId) {
        Log.i(TAG, "setCustomerUserId " + customerUserId);
        this.customerUserId = customerUserId;
    }

    void onReferrer(String referrer) {
        Log.i(TAG, "install referrer " + referrer);
        referrers.add(referrer);
    }

    public String getDevKey() {
        return devKey;
    }

    public AppsFlyerConversionListener getConversionListener() {
        return conversionListener;
    }

    public boolean isStarted() {
        return started;
    }

    public String getCustomerUserId() {
        return customerUserId;
    }

    /** Every event logged, in order (a live list). */
    public List<LoggedEvent> getEvents() {
        return events;
    }

    /** Every install referrer received, in order (a live list). */
    public List<String> getReferrers() {
        return referrers;
    }
}
