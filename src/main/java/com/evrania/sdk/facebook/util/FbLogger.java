/*
 * Writes the Facebook module's log lines under their own tag, only while the shared debug switch
 * (R2LoggerHelper.isDebugOn) is on; otherwise each message is dropped.
 */
package com.evrania.sdk.facebook.util;

import android.util.Log;

import com.evrania.sdk.common.utils.R2LoggerHelper;

public class FbLogger {
    private static final String R2_SDK_FACEBOOK = "r2_sdk_facebook";

    public static void d(final String msg) {
        if (R2LoggerHelper.getInstance().isDebugOn()) {
            Log.d(R2_SDK_FACEBOOK, msg);
        }
    }

    public static void e(final String msg) {
        if (R2LoggerHelper.getInstance().isDebugOn()) {
            Log.e(R2_SDK_FACEBOOK, msg);
        }
    }
}
