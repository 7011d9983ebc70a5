/*
 * Base for server replies. The constructor parses the JSON text once, splits out "code", "message"
 * and "data", then passes the data object to the subclass's parseData. Subclass getters read
 * rawJsonData and data afterwards.
 */
package com.evrania.sdk.entity.response;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 服务端返回消息列表
 *
 */
public abstract class ResponseData {

	public String originalServerResponseString;
	public volatile JSONObject rawJsonData;
	// 服务端返回数据的状态码
	private static final String _CODE_ = "code";
	// 服务端返回数据的错误信息
	private static final String _MSG_ = "message";
	// 服务端返回的数据对象
	private static final String _DATA_ = "data";
	
	private String code;
	private String msg;
	private JSONObject data;
	

    public String getOriginalServerResponseString() {
        return originalServerResponseString;
    }

	public JSONObject getRawJsonData() {
		return rawJsonData;
	}

	public String getRespValueByKey(final String key) {
		if (TextUtils.isEmpty(key)) {
			return "";
		}

		if (rawJsonData == null) {
			return "";
		}

		return rawJsonData.optString(key, "");
	}

	public String getCode() {
		return code;
	}
	
	public String getMsg() {
		return msg;
	}

	public JSONObject getData() {
		return data;
	}

	public String getRespDataValueByKey(final String key) {
		if (TextUtils.isEmpty(key)) {
			return "";
		}

		if (data == null) {
			return "";
		}

		return data.optString(key, "");
	}
	
	public ResponseData(String originalJsonResponseStr) {
		if (!TextUtils.isEmpty(originalJsonResponseStr)) {
			// The text is kept even when it fails to parse, so this string can be invalid JSON
			// while rawJsonData is an empty object.
			originalServerResponseString = originalJsonResponseStr;
			try {
				rawJsonData = new JSONObject(originalJsonResponseStr);
			} catch (Exception e) {
				e.printStackTrace();
                rawJsonData = null;
			}
		}
        // An empty or unparsable reply ends up as an empty object, so code and msg become "" and
        // later optString calls on rawJsonData do not hit null.
        if (rawJsonData == null) {
            rawJsonData = new JSONObject();
        }
		code = rawJsonData.optString(_CODE_, "");
		msg = rawJsonData.optString(_MSG_, "");
		try {
			data = rawJsonData.optJSONObject(_DATA_);
			// A missing or non-object "data" becomes an empty object, so getData returns non-null
			// once construction finishes.
			data = data == null ? new JSONObject() : data;
			// Runs inside the super constructor, before the subclass's field initializers and
			// constructor body. Any exception it throws is printed and swallowed.
			parseData(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ResponseData => ");
		builder.append(rawJsonData.toString());
		return builder.toString();
	}

	/**
	 * 显示解析数据
	 *
	 * @param jobj
	 */
	public abstract void parseData(JSONObject jobj);
}
