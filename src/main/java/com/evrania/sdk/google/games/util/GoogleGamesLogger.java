/*
 * Writes debug and error messages to the Android log under one fixed tag. It does so only while
 * the shared R2LoggerHelper instance reports debug as on; otherwise each message is dropped.
 */
package com.evrania.sdk.google.games.util;

import android.util.Log;

import com.evrania.sdk.common.utils.R2LoggerHelper;

public class GoogleGamesLogger {
    private static final String R2_SDK_GOOGLE_GAMES = "r2_sdk_google_games";

    public static void d(final String msg) {
        if (R2LoggerHelper.getInstance().isDebugOn()) {
            Log.d(R2_SDK_GOOGLE_GAMES, msg);
        }
    }

    public static void e(final String msg) {
        if (R2LoggerHelper.getInstance().isDebugOn()) {
            Log.e(R2_SDK_GOOGLE_GAMES, msg);
        }
    }
}
