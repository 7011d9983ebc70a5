/*
 * Reads values from the app's own manifest meta-data and offers typed getters for a fixed set of
 * keys. Each getter calls one of two lookups. The string lookup returns null when nothing usable
 * is found, and the int lookup returns -1 on failure. The getter then turns the result into text
 * or compares it with fixed flag values. No state is kept, so every call queries the
 * PackageManager again.
 */
package com.evrania.sdk.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

public class MetadataHelper {
    /**
     * Returns null for a null context, an empty name, any lookup exception or an empty value, so
     * callers see either null or a non-empty string.
     */
    public static String getMetadataAsStringByName(Context context, String metaDataName) {
        if(context == null || TextUtils.isEmpty(metaDataName)) {
            return null;
        }

        String ret = null;
        try {
            PackageManager pm = context.getPackageManager();
            if(pm == null) {
                return null;
            }

            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(ai == null) {
                return null;
            }

            Bundle bundle = ai.metaData;
            if(bundle == null) {
                return null;
            }

            // Bundle.getString gives null when the key is missing or was stored as a number, which
            // is why an int read follows; an unquoted manifest value 12345 comes back as "12345".
            ret = bundle.getString(metaDataName);
            if (TextUtils.isEmpty(ret)) {
                int intValue = bundle.getInt(metaDataName);
                // getInt yields 0 for a missing or non-integer key, so only positive numbers are
                // accepted and zero or negative ints count as absent.
                if (intValue > 0) {
                    R2Logger.i(metaDataName + " is considered as an integer");
                    ret = "" + intValue;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(TextUtils.isEmpty(ret)) {
            return null;
        }

        return ret;
    }

    public static int getMetadataAsIntByName(Context context, String metaDataName) {
        if(context == null || TextUtils.isEmpty(metaDataName)) {
            return -1;
        }

        // Gives -1 for unusable arguments or a thrown lookup, but 0 when the meta-data exists
        // without an integer under this name, since Bundle.getInt defaults to 0.
        int ret = -1;
        try {
            PackageManager pm = context.getPackageManager();
            if(pm == null) {
                return -1;
            }

            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(ai == null) {
                return -1;
            }

            Bundle bundle = ai.metaData;
            if(bundle == null) {
                return -1;
            }

            ret = bundle.getInt(metaDataName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static String getGameId(Context context) {
        int gameId = getMetadataAsIntByName(context, "R2_GAME_ID");
        // Always numeric text, never null: a failed lookup gives "-1" and a missing key "0".
        return "" + gameId;
    }

    public static String getChannelId(Context context) {
        String channelId = getMetadataAsStringByName(context, "R2_CHANNEL_ID");
        if (TextUtils.isEmpty(channelId)) {
            channelId = "Google Play";
        }
        return channelId;
    }

    public static String getOpPlatform(Context context) {
        return getMetadataAsStringByName(context, "R2_OP_PLATFORM");
    }

    public static boolean isNewGame(Context context) {
        int gameFlag = getMetadataAsIntByName(context, "R2_NEW_GAME_FLAG");
        // Each flag method re-reads the same key; here only the exact value 200 counts.
        return gameFlag == 200;
    }

    public static boolean isGZNPGame(Context context) {
        int gameFlag = getMetadataAsIntByName(context, "R2_NEW_GAME_FLAG");
        return gameFlag == 1000 || gameFlag == 1001;
    }

    public static String getGameFlag(Context context) {
        int gameFlag = getMetadataAsIntByName(context, "R2_NEW_GAME_FLAG");
        return "" + gameFlag;
    }

    public static String getUserTermsUrl(Context context) {
        return getMetadataAsStringByName(context, "R2_USER_TERMS_URL");
    }

    public static String getFacebookApplicationId(Context context) {
        return getMetadataAsStringByName(context, "com.facebook.sdk.ApplicationId");
    }

    public static String getTwitterKey(Context context) {
        return getMetadataAsStringByName(context, "R2_TWITTER_KEY");
    }

    public static String getTwitterSecret(Context context) {
        return getMetadataAsStringByName(context, "R2_TWITTER_SECRET");
    }

    public static String getGooglePublicKey(Context context) {
        return getMetadataAsStringByName(context, "google_key");
    }
}
