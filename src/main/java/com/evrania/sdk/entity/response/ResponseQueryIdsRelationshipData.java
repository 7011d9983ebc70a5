/*
 * Reads an id relationship reply. The R2 uid prefers a top-level "rid", while the linked
 * third-party ids, R2 account and user name come only from the "data" object, each defaulting to
 * an empty string.
 */
package com.evrania.sdk.entity.response;

import android.text.TextUtils;

import org.json.JSONObject;

public class ResponseQueryIdsRelationshipData extends ResponseData {

	private static final String _R2_UID_ = "muid";

	private static final String _FB_UID_ = "fbid";

	private static final String _GP_UID_ = "gpid";

	private static final String _TW_UID_ = "twid";

	private static final String _R2_EMAIL_ACCOUNT_ = "r2";

	private static final String _R2_USER_NAME_ = "username";

	public ResponseQueryIdsRelationshipData(String originalJsonResponseStr) {
		super(originalJsonResponseStr);
	}

	@Override
	public void parseData(JSONObject jobj) {
	}

	public String getR2Uid() {
		//先解析JSON第一层的rid字段
		String muid = rawJsonData.optString("rid", "");
		if (!TextUtils.isEmpty(muid)) {
			return muid;
		}

		//如果第一层的rid字段内数据不存在，则从JSON的data中解析
		JSONObject jobj = getData();
		if (jobj != null) {
			return jobj.optString("muid", "");
		}
		return muid;
	}

	public String getFBUid() {
		JSONObject jobj = getData();
		if (jobj != null) {
			return jobj.optString(_FB_UID_, "");
		}
		return "";
	}

	public String getGPUid() {
		JSONObject jobj = getData();
		if (jobj != null) {
			return jobj.optString(_GP_UID_, "");
		}
		return "";
	}
	
	public String getTWUid(){
		JSONObject jobj = getData();
        if(jobj != null){
            // This reply uses "twid" for the Twitter id, whereas login replies use "twitteruid",
            // so the keys are not interchangeable between the two classes.
            return jobj.optString(_TW_UID_, "");
        }
		
		return "";
	}
	
	public String getR2EmailAccount(){
		JSONObject jobj = getData();
		if(jobj != null){
			return jobj.optString(_R2_EMAIL_ACCOUNT_, "");
		}
		
		return "";
	}
	
	public String getR2UserName(){
		JSONObject jobj = getData();
		if(jobj != null){
			return jobj.optString(_R2_USER_NAME_, "");
		}
		return "";
	}
	
}
