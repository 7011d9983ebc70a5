package com.evrania.sdk.entity.request;

import android.content.Context;

import com.evrania.sdk.common.utils.R2Checker;

import org.json.JSONException;

/**
 * Unbinds a third-party type from the logged-in R2 account (/api/unbind).
 */
public class RequestUnbindThirdPartyUidData extends RequestData {
	private String r2Uid = "";
	private String thirdPartyType = "";

	public RequestUnbindThirdPartyUidData(Context context) {
		super(context);
	}

	public void setR2Uid(String r2Uid) {
		this.r2Uid = r2Uid;
	}

	public void setThirdPartyType(String thirdPartyType) {
		this.thirdPartyType = thirdPartyType;
	}

	@Override
	public void setMyDataIntoJson() {
		try {
			if (R2Checker.isStringNotNullAndEmpty(r2Uid)) {
				myJson.put("muid", r2Uid);
			}
			if (R2Checker.isStringNotNullAndEmpty(thirdPartyType)) {
				myJson.put("openType", thirdPartyType);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
