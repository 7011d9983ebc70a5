/*
 * Converts a purchase payload between a JSON string with "userid" and "cno" fields and an object
 * holding those two values: toJSONStr builds the string and the constructor parses it back.
 */
package com.evrania.sdk.google.iab.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayLoad {

	private static final String USERID = "userid";
	private static final String CNO = "cno";

	private String userid;
	private String cno;

	/**
	 * Missing fields become ""; if the text is not valid JSON the exception is only printed and
	 * both getters return null.
	 */
	public GooglePayLoad(final String json) {
		super();
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(json);
			this.userid = jsonObj.optString(USERID, "");
			this.cno = jsonObj.optString(CNO, "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getUserid() {
		return userid;
	}

	public String getCno() {
		return cno;
	}

	/**
	 * Returns "" if building the JSON fails.
	 */
	public static String toJSONStr(final String userid, final String cno) {
		JSONObject jsonObj = new JSONObject();
		String json = "";
		try {
			jsonObj.put(USERID, userid);
			jsonObj.put(CNO, cno);
			json = jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

}
