/*
 * Collects an R2 uid, a third-party user id and a third-party type through setters.
 * setMyDataIntoJson writes them into the request JSON under muid, openid and openType. The query
 * and unbind requests inherit these same three fields.
 */
package com.evrania.sdk.entity.request;

import android.content.Context;

import com.evrania.sdk.common.utils.R2Checker;

import org.json.JSONException;

/**
 * Binds a third-party uid to the logged-in R2 account (/api/bind).
 */
public class RequestBindThirdPartyUidData extends RequestData {
	private String r2Uid = "";
	private String thirdPartyUserId = "";
	private String thirdPartyType = "";

	public RequestBindThirdPartyUidData(Context context) {
		super(context);
	}

	public void setR2Uid(String r2Uid) {
		this.r2Uid = r2Uid;
	}

	public void setThirdPartyUserId(String thirdPartyUserId) {
		this.thirdPartyUserId = thirdPartyUserId;
	}

	public void setThirdPartyType(String thirdPartyType) {
		this.thirdPartyType = thirdPartyType;
	}

	@Override
	public void setMyDataIntoJson() {
		try {
			// Each key is written only when R2Checker.isStringNotNullAndEmpty accepts its value. A
			// setter left uncalled keeps its "" default, so that key is left out of the JSON
			// entirely.
			if (R2Checker.isStringNotNullAndEmpty(r2Uid)) {
				myJson.put("muid", r2Uid);
			}
			if (R2Checker.isStringNotNullAndEmpty(thirdPartyUserId)) {
				myJson.put("openid", thirdPartyUserId);
			}
			if (R2Checker.isStringNotNullAndEmpty(thirdPartyType)) {
				myJson.put("openType", thirdPartyType);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
