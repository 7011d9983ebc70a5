/*
 * Reads device, app, locale, network and screen facts from the platform and debounces clicks. The
 * locale, zone and build getters read live system values. The package, android id and network
 * getters turn a failed lookup into null, 0 or "". The screen getters do not check the context.
 * canDoing keeps one timestamp shared by every caller, and generateActivationFlag builds on
 * getAndroidId.
 */
package com.evrania.sdk.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.evrania.sdk.entity.DeviceInfo;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Device, app and locale facts sent with every request, and the click debounce of the SDK's
 * screens.
 */
public class DeviceUtil {
    /**
     * Clicks closer together than this are dropped by canDoing.
     */
    private static final long MIN_CLICK_INTERVAL = 500;
    /**
     * Time of the last accepted click on the elapsedRealtime clock, where 0 means no click yet; it
     * is guarded by the synchronized canDoing.
     */
    private static long lastClickTime = 0;

    /**
     * False when called again within MIN_CLICK_INTERVAL ms of the last accepted call.
     */
    public static synchronized boolean canDoing() {
        long now = SystemClock.elapsedRealtime();
        // Example: a click is accepted at 10000 ms and another comes at 10300 ms; the gap of 300
        // is below 500, so the second is dropped and lastClickTime stays 10000, while a click at
        // 10600 passes. elapsedRealtime counts from boot, so changing the wall clock does not
        // affect the gap.
        if (lastClickTime != 0 && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    public static DeviceInfo getDeviceInfo(Context context) {
        if (context == null) {
            return null;
        }
        // A null context gives null rather than a DeviceInfo, so callers must check the result.
        return new DeviceInfo(context);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flag 0 asks only for the basic package record, which holds the version name and
            // code; any lookup failure gives null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = context == null ? null : getPackageInfo(context);
        return info == null ? null : info.versionName;
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = context == null ? null : getPackageInfo(context);
        // 0 means the version could not be read.
        return info == null ? 0 : info.versionCode;
    }

    public static String getLocaleLanguage(Context context) {
        // The context is not used: the JVM default locale decides the result, for example "en".
        return Locale.getDefault().getLanguage();
    }

    public static String getTimeZoneDisplayName() {
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
    }

    public static String getTimeZoneID() {
        return TimeZone.getDefault().getID();
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getBuildId() {
        return Build.ID;
    }

    public static String getAndroidId(Context context) {
        if (context == null) {
            return "";
        }
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Secure.getString can return null; it is mapped to "" so callers only need to test
            // for empty.
            return id == null ? "" : id;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getDeviceid(Context context) {
        return getAndroidId(context);
    }

    public static String getActiveNetworkInfo(Context context) {
        try {
            // Any failure while reading the network type gives null.
            return NetworkUtil.getNetworkTypeName(context);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        // There is no null check here, so a null context makes all three screen getters throw.
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidthInPixel(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeightInPixel(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    public static int getScreenDensityDpi(Context context) {
        return getDisplayMetrics(context).densityDpi;
    }

    /**
     * The device id sent on activation: the android id, or a random id when the device has none.
     */
    public static String generateActivationFlag(Context context) {
        String androidId = getAndroidId(context);
        // An empty android id falls through to a new random UUID, which differs on every call, so
        // a stable id depends on the caller saving it.
        if (R2Checker.isStringNotNullAndEmpty(androidId)) {
            return androidId;
        }
        return UUID.randomUUID().toString();
    }
}
