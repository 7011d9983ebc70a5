// Stand-in for the Adjust Android SDK's Adjust (com.adjust.sdk), which this project cannot have
// from a registry: no attribution service is reached. It keeps in memory the config it is started
// with and the events it is sent, and logs a line for each call. Like the real SDK it drops events
// sent before onCreate, and has no device id (adid) until it has been started.
package com.adjust.sdk;

import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class Adjust {

    private static final String TAG = "AdjustStandIn";

    private static AdjustConfig config;
    private static String adid;
    private static final List<AdjustEvent> events = new ArrayList<>();
    private static final List<String> referrers = new ArrayList<>();

    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        Log.i(TAG, "onCreate appToken=" + adjustConfig.getAppToken() + " environment=" + adjustConfig.getEnvironment());
        config = adjustConfig;
        if (adid == null) {
            StringBuilder sb = new StringBuilder();
            SecureRandom random = new SecureRandom();
            for (int i = 0; i < 32; i++) {
                sb.append(Character.forDigit(random.nextInt(16), 16));
            }
            adid = sb.toString();
        }
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        if (config == null) {
            Log.e(TAG, "trackEvent before onCreate: event " + event.getEventToken() + " dropped");
            return;
        }
        Log.i(TAG, "trackEvent " + event.getEventToken() + " revenue=" + event.getRevenue() + " " + event.getCurrency()
                + " orderId=" + event.getOrderId() + " " + event.getCallbackParameters());
        events.add(event);
    }

    /** The device's Adjust id; null until onCreate. */
    public static synchronized String getAdid() {
        return adid;
    }

    static synchronized void onReferrer(String referrer) {
        Log.i(TAG, "install referrer " + referrer);
        referrers.add(referrer);
    }

    public static synchronized AdjustConfig getConfig() {
        return config;
    }

    /** Every event tracked, in order (a live list). */
    public static List<AdjustEvent> getEvents() {
        return events;
    }

    /** Every install referrer received, in order (a live list). */
    public static List<String> getReferrers() {
        return referrers;
    }
}
