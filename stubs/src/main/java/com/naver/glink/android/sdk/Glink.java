// Stand-in for Naver's cafe community SDK (com.naver.glink.android.sdk.Glink), which this project
// cannot have from a registry: no community screen is shown and no service is reached. It keeps in
// memory what it is sent, and logs a line for each call; startHome records that the home was asked
// for, and is ignored before init like the real SDK's screens.
package com.naver.glink.android.sdk;

import android.content.Context;
import android.util.Log;

public class Glink {

    private static final String TAG = "GlinkStandIn";

    private static String clientId;
    private static String clientSecret;
    private static int cafeId;
    private static String gameUserId;
    private static int homeOpened;

    public static synchronized void init(Context context, String clientId, String clientSecret, int cafeId) {
        Log.i(TAG, "init clientId=" + clientId + " cafeId=" + cafeId);
        Glink.clientId = clientId;
        Glink.clientSecret = clientSecret;
        Glink.cafeId = cafeId;
    }

    public static synchronized void startHome(Context context) {
        if (clientId == null) {
            Log.e(TAG, "startHome before init: ignored");
            return;
        }
        Log.i(TAG, "startHome: the home of cafe " + cafeId + " would open here");
        homeOpened++;
    }

    public static synchronized void syncGameUserId(Context context, String gameUserId) {
        Log.i(TAG, "syncGameUserId " + gameUserId);
        Glink.gameUserId = gameUserId;
    }

    public static synchronized String getClientId() {
        return clientId;
    }

    public static synchronized String getClientSecret() {
        return clientSecret;
    }

    public static synchronized int getCafeId() {
        return cafeId;
    }

    public static synchronized String getGameUserId() {
        return gameUserId;
    }

    /** How many times the home was asked for after init. */
    public static synchronized int getHomeOpened() {
        return homeOpened;
    }
}
