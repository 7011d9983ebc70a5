package com.evrania.sdk.entity.response;

import org.json.JSONObject;

/**
 * One login-related object of a login reply (data.token or data.openid), kept as the server sent
 * it.
 */
public class LoginData {
	private JSONObject json = new JSONObject();

	public LoginData() {
	}

	public void parseData(JSONObject jsonObject) {
		if (jsonObject != null) {
			json = jsonObject;
		}
	}

	@Override
	public String toString() {
		return "LoginData => " + json.toString();
	}
}
