/*
 * Exposes the top-level "openid" of an unbind reply and the unparsed reply text.
 */
package com.evrania.sdk.entity.response;

import org.json.JSONObject;

public class ResponseUnbindThirdPartyUidData extends ResponseData {

	private String originalJson = null;

	public ResponseUnbindThirdPartyUidData(String originalJsonResponseStr) {
		super(originalJsonResponseStr);
		// Assigned after the super constructor returns, so the field is still null while parseData
		// runs inside it.
		originalJson = originalJsonResponseStr;
	}

	@Override
	public void parseData(JSONObject jsonData) {

	}

	public String getOpenId() {
		return rawJsonData.optString("openid", "");
	}

	public String getOriginalJson() {
		return originalJson;
	}
}
