/*
 * Wraps SharedPreferences with a generic string get and put on a named private preference file,
 * plus fixed-name accessors for attribution values. The getters return "" for unusable arguments
 * or absent keys. The putter returns null for unusable arguments and otherwise echoes the value it
 * wrote.
 */
package com.evrania.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesHelper {

    /**
     * Reads the app's default preference file rather than a named one; an absent key gives "".
     */
    public static String getChannelIdFromAdjust(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("AdjustInstallReferrer", "");
    }

    public static SharedPreferences getSharedPreferencesByNameWithMode(Context context, String preferenceName, int preferenceMode) {
        return context.getSharedPreferences(preferenceName, preferenceMode);
    }

    public static SharedPreferences getSharedPreferencesByName(Context context, String preferenceName) {
        return getSharedPreferencesByNameWithMode(context, preferenceName, Context.MODE_PRIVATE);
    }

    /**
     * The name and key must pass R2Checker.isStringNotNullAndEmpty; a null context or a failed
     * check gives "".
     */
    public static String getStringFromSharedPreferences(Context context, String preferenceName, String keyName) {
        if(context == null
            || !R2Checker.isStringNotNullAndEmpty(preferenceName)
            || !R2Checker.isStringNotNullAndEmpty(keyName)) {
            return "";
        }

        SharedPreferences preferences = getSharedPreferencesByName(context, preferenceName);
        if(preferences == null) {
            return "";
        }

        return preferences.getString(keyName, "");
    }

    public static String putStringToSharedPreferences(Context context, String preferenceName, String keyName, String keyValue) {
        if(context == null
                || !R2Checker.isStringNotNullAndEmpty(preferenceName)
                || !R2Checker.isStringNotNullAndEmpty(keyName)) {
            return null;
        }

        SharedPreferences preferences = getSharedPreferencesByName(context, preferenceName);
        if(preferences == null) {
            return null;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(keyName, keyValue);
        // commit writes synchronously, but its result is not checked, so the return value is the
        // argument whether or not the write reached disk.
        editor.commit();
        return keyValue;
    }

    /**
     * Null or empty sources are ignored, so a stored source is never replaced by a blank one.
     */
    public static void saveAppsFlyerAdSourceInfo(Context context, String adSource) {
        if(adSource == null || "".equalsIgnoreCase(adSource)) {
            return;
        }

        R2Logger.i("saveAppsFlyerAdSourceInfo => " + adSource);
        PreferencesHelper.putStringToSharedPreferences(context, "r2sdkappsflyerinfo", "adsource", adSource);
    }

    public static String getAppsFlyerAdSourceInfo(Context context) {
        return PreferencesHelper.getStringFromSharedPreferences(context, "r2sdkappsflyerinfo", "adsource");
    }

    /**
     * Same rule as the ad source: an empty uid never replaces a stored one.
     */
    public static void saveAdjustUid(Context context, String aj_uid) {
        if(aj_uid == null || "".equalsIgnoreCase(aj_uid)) {
           return;
        }

        PreferencesHelper.putStringToSharedPreferences(context, "r2sdkadjustinfo", "aj_uid", aj_uid);
    }

    public static String getAdjustUid(Context context) {
        return PreferencesHelper.getStringFromSharedPreferences(context, "r2sdkadjustinfo", "aj_uid");
    }
}
