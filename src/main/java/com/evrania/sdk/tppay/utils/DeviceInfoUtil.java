/*
 * Collects device, locale, app and SDK facts as strings, reading each one on demand with no
 * caching. Values come from three sources: Android system settings and Build fields, the app's own
 * manifest meta-data (game id and channel) through getMetadataAsStringByName, and the private
 * SharedPreferences file named by NAME (ad referrer). Most getters swallow lookup failures and
 * return a fallback such as "" or "-1", while getGameid can return null.
 */
package com.evrania.sdk.tppay.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

public class DeviceInfoUtil {
    public static final String R2TPPAY_SDK_VERSION = "tppay" + "_v1.0.0";

    /**
     * Name of the private SharedPreferences file that getString reads; this class only reads from
     * it and never writes to it.
     */
    private static final String NAME = "r2_sdk_sp";

    private static final String REFERRER_KEY = "adref";

    private static final String R2_CHANNEL_KEY = "R2_CHANNEL_ID";

    private static final String R2_GAME_ID_KEY = "R2_GAME_ID";

    /**
     * 获取设备的ID
     */
    @SuppressWarnings("deprecation")
    public static String getDeviceid(Context context) {
        String deviceId = "";
        try {
            // Returns the per-device ANDROID_ID setting; if the lookup throws, the method returns
            // the initial empty string.
            deviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    public static String getGameid(Context ctx) {
        return getMetadataAsStringByName(ctx, R2_GAME_ID_KEY);
    }

    public static String getPlatform(Context ctx) {
        String platform = getMetadataAsStringByName(ctx, R2_CHANNEL_KEY);
        // A missing or empty R2_CHANNEL_ID meta-data entry falls back to "Google Play", so this
        // never returns null or empty.
        return TextUtils.isEmpty(platform) ? "Google Play" : platform;
    }

    public static final String getAdref(Context context) {
        // Returns "" rather than null when no referrer has been stored, because of getString's
        // default.
        return getString(context, REFERRER_KEY);
    }

    public static String getOs() {
        return "Android";
    }

    public static String getOsversion() {
        String osVersion = "";
        try {
            osVersion = Build.VERSION.RELEASE;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return osVersion;
    }

    public static String getSdkversion() {
        return R2TPPAY_SDK_VERSION;
    }

    public static String getAppversion(Context context) {
        PackageManager pm = context.getPackageManager();
        int appVersion = -1;
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            appVersion = pi.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Stays "-1" when the package lookup fails; otherwise it is the integer versionCode as
        // text, e.g. 12 becomes "12".
        return "" + appVersion;
    }

    // 获取手机型号
    public static String getBrand() {
        String phoneModel = "";
        try {
            phoneModel = Build.MODEL;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return phoneModel;
    }

    /**
     * 获取国家地区
     */
    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getLang() {
        return Locale.getDefault().getLanguage();
    }

    private static String getString(Context context, final String key) {
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);// MODE_PRIVATE代表私有的操作，在这里，还有其他两种模式：全局读和全局写
        return sp.getString(key, "");
    }

    /**
     * Reads a value from the application's manifest meta-data bundle, accepting it either as a
     * string or as a positive integer, and returns null for anything missing, empty or unreadable.
     */
    private static String getMetadataAsStringByName(Context ctx, final String metaDataName) {
        // Rejects a null context and a null or empty name before touching the PackageManager.
        if (ctx == null || (metaDataName == null) || "".equals(metaDataName))
            return null;

        Bundle bundle = null;
        String metadata = null;
        try {

            PackageManager pm = ctx.getPackageManager();
            if (pm == null) {
                return null;
            }

            ApplicationInfo ai = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            if (ai == null) {
                return null;
            }

            bundle = ai.metaData;
            if (bundle == null) {
                return null;
            }

            // Bundle.getString yields null when the entry was stored with a non-string type, which
            // sends control into the integer fallback below.
            metadata = bundle.getString(metaDataName);

        } catch (Exception ex) {
        }

        if (metadata == null || "".equals(metadata)) {
            try {
                // If the try above failed before the bundle was set, this throws on null and the
                // catch leaves metadata null; getInt returns 0 for a missing key.
                int metadataInt = bundle.getInt(metaDataName);
                // Only positive numbers count: a manifest value of 1234 becomes "1234", while 0
                // (also the missing-key default) or a negative number is rejected.
                if (metadataInt > 0) {
                    Log.d("r2_sdk", metaDataName + " is considered as an integer");
                    metadata = "" + metadataInt;
                }
            } catch (Exception ex) {
            }
        }

        // Turns an empty string into null, so callers only have to test for null.
        if (metadata == null || "".equals(metadata)) {
            return null;
        }

        return metadata;
    }

}
