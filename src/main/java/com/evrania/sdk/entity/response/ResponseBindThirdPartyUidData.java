/*
 * Reads the result of a bind request from the parsed "data" object. That object holds two nested
 * objects: "muid" for the R2 uid side and "openid" for the third-party side. Every getter returns
 * an empty string rather than null when a level is missing. parseData is empty, so each value is
 * looked up again on every call.
 */
package com.evrania.sdk.entity.response;

import android.text.TextUtils;

import org.json.JSONObject;

public class ResponseBindThirdPartyUidData extends ResponseData {

	private static final String _R2_UID_INFO_ = "muid";
	private static final String _TP_UID_INFO_ = "openid";
	
	private static final String _R2_UID_ = "muid";
	private static final String _THIRD_PARTY_USER_ID_ = "openid";
	private static final String _THIRD_PARTY_TYPE_ = "openType";
	
	public ResponseBindThirdPartyUidData(String originalJsonResponseStr) {
		super(originalJsonResponseStr);
	}

	@Override
	public void parseData(JSONObject jobj) {

	}

	public String getInputR2Uid() {
		//用muid代表用户的R2 uid
		JSONObject jobj = getData();
		if (jobj == null) {
			return "";
		}

		// Here "muid" names an object, not a string. For
		// {"data":{"muid":{"muid":"7","openid":"x"}}} this getter returns "7" and
		// getTpUidOfInputR2Uid returns "x".
		JSONObject objList = jobj.optJSONObject(_R2_UID_INFO_);
		if (objList != null) {
			return objList.optString("muid", "");
		}
		return "";
	}

	public String getTpUidOfInputR2Uid() {
		JSONObject jobj = getData();
		if (jobj == null) {
			return "";
		}

		JSONObject objList = jobj.optJSONObject(_R2_UID_INFO_);
		if (objList != null) {
			return objList.optString("openid", "");
		}
		return "";
	}

	public String getInputTPUid() {
		//优先读取第一层的openid字段
		String tpUid = rawJsonData.optString("openid", "");
		if (!TextUtils.isEmpty(tpUid)) {
			return tpUid;
		}

		//否则从data中的openid对象读取
		JSONObject jobj = getData();
		if (jobj == null) {
			return "";
		}

		JSONObject objList = jobj.optJSONObject(_TP_UID_INFO_);
		if (objList != null) {
			return objList.optString("openid", "");
		}
		return tpUid;
	}

	public String getInputTPType() {
		JSONObject jobj = getData();
		if (jobj == null) {
			return "";
		}

		// The same nested "openid" object also supplies getInputTPUid's fallback and
		// getR2UidOfInputTPUid's "muid".
		JSONObject objList = jobj.optJSONObject(_TP_UID_INFO_);
		if (objList != null) {
			return objList.optString("openType", "");
		}
		return "";
	}

	public String getR2UidOfInputTPUid() {
		JSONObject jobj = getData();
		if (jobj == null) {
			return "";
		}

		JSONObject objList = jobj.optJSONObject(_TP_UID_INFO_);
		if (objList != null) {
			return objList.optString("muid", "");
		}
		return "";
	}


	
}
