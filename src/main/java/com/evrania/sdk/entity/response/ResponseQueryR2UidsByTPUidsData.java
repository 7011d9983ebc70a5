/*
 * Reads a reply whose data object maps third-party uids to R2 uids.
 */
package com.evrania.sdk.entity.response;

import org.json.JSONObject;

public class ResponseQueryR2UidsByTPUidsData extends ResponseData {


	public ResponseQueryR2UidsByTPUidsData(String originalJsonResponseStr) {
		super(originalJsonResponseStr);
	}

	public String getR2UidByThirdPartyUid(final String thirdPartyUid) {
		String r2UidRet = "";
		JSONObject jobj = getData();
		if (jobj != null) {
			// The uid is used directly as the key, and an unknown uid gives "". Example: data
			// {"tp1":"r9"} with "tp1" gives "r9".
			r2UidRet = jobj.optString(thirdPartyUid, "");
		}
		return r2UidRet;
	}

	@Override
	public void parseData(JSONObject jsonData) {
		
	}
}
