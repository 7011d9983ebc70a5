// Stand-in for Google's Firebase Analytics (com.google.firebase.analytics), which this project
// cannot have from a registry: no analytics service is reached. It keeps in memory each event it is
// sent, and logs a line.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseStandIn";
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static class Event {
        public static final String SIGN_UP = "sign_up";
        public static final String LOGIN = "login";
        public static final String LEVEL_UP = "level_up";
        public static final String PURCHASE = "purchase";
    }

    public static class Param {
        public static final String METHOD = "method";
        public static final String LEVEL = "level";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String PRICE = "price";
        public static final String CURRENCY = "currency";
    }

    /** One event as it was sent. */
    public static class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private final List<LoggedEvent> events = new ArrayList<>();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "logEvent " + name + " " + params);
        events.add(new LoggedEvent(name, params));
    }

    /** Every event logged, in order (a live list). */
    public List<LoggedEvent> getEvents() {
        return events;
    }
}
