package com.evrania.sdk.common.utils;

import android.util.Log;

/**
 * The SDK's log facade. Every call logs only while the shared debug switch
 * (R2LoggerHelper.isDebugOn) is on; otherwise the message is dropped.
 */
public class R2Logger {
    private static final String TAG = "r2_sdk";

    public static void i(final String msg) {
        i(TAG, msg);
    }

    public static void d(final String msg) {
        d(TAG, msg);
    }

    public static void e(final String msg) {
        e(TAG, msg);
    }

    public static void i(final String tag, final String msg) {
        if (R2LoggerHelper.getInstance().isDebugOn()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void d(final String tag, final String msg) {
        if (R2LoggerHelper.getInstance().isDebugOn()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(final String tag, final String msg) {
        if (R2LoggerHelper.getInstance().isDebugOn()) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
