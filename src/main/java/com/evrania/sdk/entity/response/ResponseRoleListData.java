/*
 * Returns the role "list" from data, falling back to the reply's top level.
 */
package com.evrania.sdk.entity.response;

import android.text.TextUtils;

import org.json.JSONObject;

public class ResponseRoleListData extends ResponseData {
	private static final String _ROLE_LIST_DATA_ = "list";

	public ResponseRoleListData(String originalJsonResponseStr) {
		super(originalJsonResponseStr);
	}

	@Override
	public void parseData(JSONObject obj) {

	}

	public String getRoleList(){
		String roleList = "";
		JSONObject jsonData = getData();

		if(jsonData != null){
			// optString turns an array into its JSON text, so callers get the list as a string to
			// parse themselves. An empty "[]" is non-empty text and does not fall back.
			roleList = jsonData.optString(_ROLE_LIST_DATA_, "");
		}

		if(!TextUtils.isEmpty(roleList)){
            return roleList;
        }

		return rawJsonData.optString(_ROLE_LIST_DATA_, "");
	}
}
