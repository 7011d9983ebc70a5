/*
 * An analytics event made of an id, a name and string parameters held in a JSONObject. The
 * constants supply standard event names and parameter keys. setParam stores only non-empty keys
 * and values, and both exports, to HashMap and to Bundle, again skip empty values.
 */
package com.evrania.sdk.track;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class TrackEvent {

	private String id = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private String name = "";

	public static final String EVENT_REGISTRATION = "registration";
	public static final String EVENT_LOGIN = "login";
	public static final String EVENT_PAY = "pay";
	public static final String EVENT_LEVEL_UP = "level_up";
	public static final String EVENT_PURCHASE = "purchase";
	public static final String EVENT_FIRST_CHARGE = "first_charge";
	public static final String EVENT_CREATE_ROLE = "create_role";
	
	public static final String EVENT_KEY_REGISTRATION_TYPE = "reg_type";
	public static final String EVENT_KEY_LOGIN_TYPE = "login_type";
	public static final String EVENT_KEY_LEVEL = "level";
	public static final String EVENT_KEY_ROLE_NAME = "role_name";
	public static final String EVENT_KEY_REVENUE = "revenue";
	public static final String EVENT_KEY_CURRENCY = "currency";
	public static final String EVENT_KEY_PRODUCT_ID = "product_id";
	public static final String EVENT_KEY_NAME = "name";
	public static final String EVENT_KEY_ID = "id";
	public static final String EVENT_KEY_ORDER_ID = "order_id";

	/**
	 * Public, so puts made directly on it bypass setParam's filtering and may store non-string
	 * values.
	 */
	public JSONObject paramsJsonObj = new JSONObject();

	public TrackEvent() {

	}

	public TrackEvent(String id, String eventName) {
		this.id = id;
		this.name = eventName;
	}

	public void setParam(String key, String value) {
		try {
			// An empty value stores nothing and leaves any earlier value for that key in place;
			// setParam("level", "") does not clear "level".
			if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
				paramsJsonObj.put(key, value);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public String getParam(String key, String defaultValue) {
		// Returns defaultValue only when the key is absent.
		return paramsJsonObj.optString(key, defaultValue);
	}

	public HashMap<String, Object> getParamsAsHashMap() {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		Iterator<String> keys = paramsJsonObj.keys();
		String key, value;
		if (keys != null) {
			while (keys.hasNext()) {
				key = keys.next();
				// optString turns non-string values into text, so a directly put 5 comes out as
				// "5"; every map value is a String despite the Object type.
				value = paramsJsonObj.optString(key, "");
				if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
					hashMap.put(key, value);
				}
			}
		}
		return hashMap;
	}

	public Bundle getParamsAsBundle() {
		Bundle b = new Bundle();
		Iterator<String> keys = paramsJsonObj.keys();
		String key, value;
		if (keys != null) {
			while (keys.hasNext()) {
				key = keys.next();
				value = paramsJsonObj.optString(key, "");
				// Same filtering as getParamsAsHashMap; every entry is stored with putString.
				if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
					b.putString(key, value);
				}
			}
		}
		return b;
	}

	@Override
	public String toString() {
		return "TrackEvent [ ID = " + id + ", Name = " + name + ", Params: "
				+ paramsJsonObj.toString() + " ]";
	}
}
