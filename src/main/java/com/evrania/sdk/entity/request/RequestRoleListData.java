/*
 * Carries the R2 uid whose roles are listed and writes it under "userid", not the "muid" key the
 * bind requests use. The key is omitted when the uid fails the R2Checker test.
 */
package com.evrania.sdk.entity.request;

import android.content.Context;

import com.evrania.sdk.common.utils.R2Checker;

import org.json.JSONException;

/**
 * The role list of a user (/api/roleList).
 */
public class RequestRoleListData extends RequestData {
	private String r2Uid = "";

	public RequestRoleListData(Context context) {
		super(context);
	}

	public void setR2Uid(String r2Uid) {
		this.r2Uid = r2Uid;
	}

	@Override
	public void setMyDataIntoJson() {
		try {
			if (R2Checker.isStringNotNullAndEmpty(r2Uid)) {
				myJson.put("userid", r2Uid);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
