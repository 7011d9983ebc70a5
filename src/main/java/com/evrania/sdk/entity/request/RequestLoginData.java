package com.evrania.sdk.entity.request;

import android.content.Context;

import org.json.JSONException;

/**
 * A login (/api/login): by a third-party uid ("open"), by the saved token ("token") or by e-mail
 * and password ("r2"). The keys are those NewNetworkService reads back.
 */
public class RequestLoginData extends RequestData {

	public RequestLoginData(Context context) {
		super(context);
	}

	public void initThirdPartyUidLoginData(String thirdPartyUid, String thirdPartyType) {
		put("type", "open");
		put("openid", thirdPartyUid);
		put("openType", thirdPartyType);
	}

	public void initTokenLoginData(String token) {
		put("type", "token");
		put("token", token);
	}

	public void initR2AccountLoginData(String mail, String pwd) {
		put("type", "r2");
		put("mail", mail);
		put("pwd", pwd);
	}

	private void put(String key, String value) {
		try {
			myJson.put(key, value == null ? "" : value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setMyDataIntoJson() {

	}
}
