/*
 * Wraps Android's Log under one fixed tag and writes debug, info and error messages only while the
 * IAB API's debug flag is on. The flag is read on every call, so changing it affects the next
 * message.
 */
package com.evrania.sdk.google.iab.utils;

import android.util.Log;

import com.evrania.sdk.google.iab.R2GoogleIabApi;

/**
 * Logs only while R2GoogleIabApi.IS_GOOGLE_IAB_DEBUG_ON is set; otherwise the message is dropped.
 */
public class GoogleIabLogger {
    private static final String R2_SDK_GOOGLE_IAB = "r2_sdk_google_iab";

    public static void d(final String msg) {
        if (R2GoogleIabApi.IS_GOOGLE_IAB_DEBUG_ON) {
            Log.d(R2_SDK_GOOGLE_IAB, msg);
        }
    }

    public static void i(final String msg) {
        if (R2GoogleIabApi.IS_GOOGLE_IAB_DEBUG_ON) {
            Log.i(R2_SDK_GOOGLE_IAB, msg);
        }
    }

    public static void e(final String msg) {
        if (R2GoogleIabApi.IS_GOOGLE_IAB_DEBUG_ON) {
            Log.e(R2_SDK_GOOGLE_IAB, msg);
        }
    }
}
