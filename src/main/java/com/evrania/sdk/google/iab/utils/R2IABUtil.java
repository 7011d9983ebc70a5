/*
 * Collects device, app and channel details for request parameters. The sources are Android system
 * settings, the package manager, manifest meta-data and the "r2_sdk_sp" shared preferences. Most
 * getters catch errors and fall back to an empty string, a default or -1 instead of throwing.
 * getMetadataAsStringByName reads a meta-data value as text and falls back to a positive integer,
 * so a channel ID can be declared either way in the manifest.
 */
package com.evrania.sdk.google.iab.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 渠道SDK工具类
 */

public class R2IABUtil {


	private final static String REFERRER_KEY = "adref";
	private final static String R2_CHANNEL_KEY = "R2_CHANNEL_ID";

	/**
	 * Preferences file read by getString; a referrer must be stored in this file under "adref" for
	 * getAdref to find it.
	 */
	private static final String NAME = "r2_sdk_sp";


	/**
	 * 获取手机唯一特征码
	 */
	public static String getDeviceid(Context context) {
		// Falls back to "" only when the lookup throws.
		String deviceid = "";
		try {
			deviceid = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceid;
	}
	
	/**
	 * 获取渠道信息
     * 注意：没配置渠道信息，默认返回Google Play
	 * @param ctx
	 * @return
	 */
	public static String getPlatform(Context ctx) {
		String platform = getMetadataAsStringByName(ctx, R2_CHANNEL_KEY);
		// When the channel meta-data is absent, empty or a non-positive number, "Google Play" is
		// sent.
		return TextUtils.isEmpty(platform) ? "Google Play": platform;
	}

	
	/**
	 * 获取adref
	 * @param context
	 * @return
	 */
	public static final String getAdref(Context context) {
		// Returns "" when nothing has been stored under this key.
		String referrer = getString(context, REFERRER_KEY);
		return referrer;
	}

	
	public static String getOsversion() {
		String os = "";
		try {
			os = Build.VERSION.RELEASE;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return os;
	}

	public static String getAppversion(Context context) {
		PackageManager manager;
		PackageInfo info;
		// Stays -1 when the package cannot be found, so the result is then "-1".
		int appversion = -1;
		manager = context.getPackageManager();
		try {
			info = manager.getPackageInfo(context.getPackageName(), 0);
			appversion = info.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return appversion + "";
	}

	public static String getBrand() {
		String brand = "";
		try {
			// Sends the device model name, not the manufacturer.
			brand = Build.MODEL;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return brand;
	}

	public static String getLang() {
		// Language code only, e.g. "en" for an English locale, without the country.
		return Locale.getDefault().getLanguage();
	}
	
	/**
	 * 操作系统
	 * @return
	 */
	public static String getOs() {
		return "Android";
	}

	
	private static String getString(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return settings.getString(key, "");
	}

	
	/**
	 * 获取app的meta-data值（字符串或正整数）
	 * 
	 * @param ctx
	 * @param metaDataName
	 * @return
	 */
	private static String getMetadataAsStringByName(final Context ctx,
			final String metaDataName) {
		// Null context or blank name returns null without touching the package manager.
		if (null == ctx || metaDataName == null || "".equals(metaDataName)) {
			return null;
		}
		String metaContent = null;
		Bundle metaData = null;
		try {
			PackageManager packageManager = ctx.getPackageManager();
			if (null == packageManager) {
				return null;
			}
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(ctx.getPackageName(),
							PackageManager.GET_META_DATA);
			if (null == applicationInfo) {
				return null;
			}
			metaData = applicationInfo.metaData;
			if (null == metaData) {
				return null;
			}
			// An integer meta-data entry is not returned as a string here, which leads to the
			// integer fallback below.
			metaContent = metaData.getString(metaDataName);
		} catch (Exception e) {
			metaContent = null;
		}
		
		if (metaContent == null || "".equals(metaContent)) {
			try {
				// If the lookup above failed before metaData was set, this call throws and the
				// result stays null.
				int metaContentInt = metaData.getInt(metaDataName);
				// Only positive integers count: a value declared as 123 gives "123", while 0 or a
				// negative number gives null.
				if (metaContentInt > 0) {
					GoogleIabLogger.i(metaDataName
								+ " is considered as an integer");
					metaContent = metaContentInt + "";
				}
			} catch (Exception e) {
				metaContent = null;
			}
		}

		// Blank results are turned into null so callers need only one check.
		if (metaContent == null || "".equals(metaContent)) {
			return null;
		}
		return metaContent;
	}

}
