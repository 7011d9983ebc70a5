/*
 * Captures device, app, locale, network and screen details once, at construction, and serializes
 * them to JSON for requests. The constructor reads each value through DeviceUtil and the context.
 * buildJson() then writes only the fields that hold data, under key names that in several places
 * differ from the field names.
 */
package com.evrania.sdk.entity;

import android.content.Context;

import com.evrania.sdk.common.utils.DeviceUtil;
import com.evrania.sdk.common.utils.R2Checker;
import com.evrania.sdk.json.IJsonParsable;

import org.json.JSONObject;

public class DeviceInfo implements IJsonParsable {

	/**
	 * JSON keys used by buildJson(); they do not follow the field names: phoneModel is written as
	 * "brand", osVersion as "version", androidId as "device_id", and the screen density dpi as
	 * "pixelsPerDot".
	 */
	private static final String _PHONE_MODEL_ = "brand";
	private static final String _OS_VERSION_ = "version";
	private static final String _LOCALE_LANGUAGE_ = "localeLanguage";
	private static final String _ANDROID_ID_ = "device_id";
	private static final String _ACTIVE_NETWORK_INFO_ = "activeNetworkInfo";
	private static final String _PACKAGE_NAME_ = "packageName";
	private static final String _PIXELS_IN_WIDTH_ = "pixelsInWidth";
	private static final String _PIXELS_IN_HEIGHT_ = "pixelsInHeight";
	private static final String _PIXELS_PER_DOT_ = "pixelsPerDot";

	private String phoneModel = "";
	private String osVersion = "";
	private String localeLanguage = "";
	private String androidId = "";
	private String packageName = "";
	private String activeNetworkInfo = "";
	/**
	 * The screen values stay 0 until the constructor runs the DeviceUtil lookups, and buildJson()
	 * treats 0 or below as absent.
	 */
	private int pixelsInWidth = 0;
	private int pixelsInHeight = 0;
	private int pixelsPerDot = 0;


	@Override
	public String getMyJsonName() {
		return null;
	}

	@Override
	public void parseJson(JSONObject jsonObject) {

	}

	@Override
	public JSONObject buildJson() {
		JSONObject jsonObject = new JSONObject();

		// Each put has its own try block, so an exception on one key is printed and the remaining
		// keys are still written.
		try {
			if (R2Checker.isStringNotNullAndEmpty(androidId))
				jsonObject.put(_ANDROID_ID_, androidId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			if (R2Checker.isStringNotNullAndEmpty(phoneModel))
				jsonObject.put(_PHONE_MODEL_, phoneModel);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			if (R2Checker.isStringNotNullAndEmpty(osVersion))
				jsonObject.put(_OS_VERSION_, osVersion);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			if (R2Checker.isStringNotNullAndEmpty(localeLanguage))
				jsonObject.put(_LOCALE_LANGUAGE_, localeLanguage);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			if (R2Checker.isStringNotNullAndEmpty(packageName))
				jsonObject.put(_PACKAGE_NAME_, packageName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			if (R2Checker.isStringNotNullAndEmpty(activeNetworkInfo))
				jsonObject.put(_ACTIVE_NETWORK_INFO_, activeNetworkInfo);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Numeric fields are written only when positive. Example: width 1080, height 0 and density
		// 420 produce pixelsInWidth and pixelsPerDot but no pixelsInHeight.
		try {
			if (pixelsInWidth > 0)
				jsonObject.put(_PIXELS_IN_WIDTH_, pixelsInWidth);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			if (pixelsInHeight > 0)
				jsonObject.put(_PIXELS_IN_HEIGHT_, pixelsInHeight);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			if (pixelsPerDot > 0)
				jsonObject.put(_PIXELS_PER_DOT_, pixelsPerDot);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return jsonObject;
	}

	/**
	 * All values are fixed here; a later change to locale, network or screen shows up only in a
	 * newly built instance.
	 */
	public DeviceInfo(Context context) {
		phoneModel = DeviceUtil.getPhoneModel();
		osVersion = DeviceUtil.getOSVersion();
		localeLanguage = DeviceUtil.getLocaleLanguage(context);
		androidId = DeviceUtil.getAndroidId(context);
		packageName = context.getPackageName();
		activeNetworkInfo = DeviceUtil.getActiveNetworkInfo(context);

		pixelsInWidth = DeviceUtil.getScreenWidthInPixel(context);
		pixelsInHeight = DeviceUtil.getScreenHeightInPixel(context);
		pixelsPerDot = DeviceUtil.getScreenDensityDpi(context);
	}

	@Override
	public String toString() {
		return "DeviceInfo [phoneModel=" + phoneModel + ", osVersion=" + osVersion + ", localeLanguage="
				+ localeLanguage + ", androidId=" + androidId + ", activeNetworkInfo=" + activeNetworkInfo
				+ ", pixelsInWidth=" + pixelsInWidth + ", pixelsInHeight=" + pixelsInHeight + ", pixelsPerDot="
				+ pixelsPerDot + "]";
	}

}
