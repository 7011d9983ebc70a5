package com.evrania.sdk.entity.request;

import android.content.Context;

import com.evrania.sdk.common.utils.R2Checker;

import org.json.JSONException;

/**
 * An e-mail account: registration (/api/signup) or binding it to the logged-in account
 * (/api/bindUser, with the R2 uid).
 */
public class RequestMailAccountData extends RequestData {
	private String r2Uid = "";
	private String mail = "";
	private String pwd = "";

	public RequestMailAccountData(Context context, String r2Uid, String mail, String pwd) {
		super(context);
		this.r2Uid = r2Uid;
		this.mail = mail;
		this.pwd = pwd;
	}

	@Override
	public void setMyDataIntoJson() {
		try {
			if (R2Checker.isStringNotNullAndEmpty(r2Uid)) {
				myJson.put("muid", r2Uid);
			}
			myJson.put("mail", mail == null ? "" : mail);
			myJson.put("pwd", pwd == null ? "" : pwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
