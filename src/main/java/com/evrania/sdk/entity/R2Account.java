/*
 * Holds an account and password pair, converts it to and from a two-key JSON string, and persists
 * the last login through R2LoginAccountUtil. Saving and loading both require both fields to be
 * non-empty, so only complete pairs are written or returned.
 */
package com.evrania.sdk.entity;

import android.content.Context;

import com.evrania.sdk.common.utils.R2Checker;
import com.evrania.sdk.common.utils.R2LoginAccountUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class R2Account {

	private String account = "";
	private String password = "";

	public R2Account() {
		this.account = "";
		this.password = "";
	}

	/**
	 * Reads the "account" and "password" keys, each defaulting to an empty string. Unparsable JSON
	 * resets both to empty, which makes isDataComplete() false.
	 */
	public R2Account(String accountWithPasswordInJson) {
		try {
			JSONObject jsonObject = new JSONObject(accountWithPasswordInJson);
			this.account = jsonObject.optString("account", "");
			this.password = jsonObject.optString("password", "");
		} catch (JSONException e) {
			e.printStackTrace();
			this.account = "";
			this.password = "";
		}
	}

	/**
	 * Stores the values as given, null included; isDataComplete() and toJSONObject() treat null
	 * like empty.
	 */
	public R2Account(String account, String password) {
		this.account = account;
		this.password = password;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 *
	 * @return true if all fields are ready!
	 */
	public boolean isDataComplete() {
		if (R2Checker.isStringNullOrEmpty(account) || R2Checker.isStringNullOrEmpty(password)) {
			return false;
		}
		return true;
	}

	public JSONObject toJSONObject() {
		// Returns null rather than an empty object when either field is empty or a put fails, so
		// callers must check for null.
		JSONObject jsonObject = null;
		if(!R2Checker.isStringNullOrEmpty(account)
				&&
				!R2Checker.isStringNullOrEmpty(password)
				) {
			jsonObject = new JSONObject();
			try {
				jsonObject.put("account", this.account);
				jsonObject.put("password", this.password);
			} catch (JSONException e) {
				e.printStackTrace();
				jsonObject = null;
			}
		}
		return jsonObject;
	}

	@Override
	public String toString() {
		return "R2Account [account=" + account + ", password=" + password + "]";
	}

	/**
	 * Returns null when nothing is stored or the stored pair is incomplete, so a non-null result
	 * always has both fields set.
	 */
	public static R2Account getLastLoginAccount(Context context){
		String accountData = R2LoginAccountUtil.getLastLoginAccount(context);
		if(R2Checker.isStringNotNullAndEmpty(accountData)) {
			R2Account account = new R2Account(accountData);
			if(account.isDataComplete())
				return account;
		}
		return null;
	}

	public static void saveLastLoginAccount(Context context, final String account, final String password){
		if(!R2Checker.isStringNullOrEmpty(account)
				&&
				!R2Checker.isStringNullOrEmpty(password)){
			saveLastLoginAccount(context, new R2Account(account, password));
		}
	}

	public static void saveLastLoginAccount(Context	context, final R2Account account){
		// A null context returns before any check. A null or incomplete account writes nothing,
		// leaving the previously saved account unchanged.
		if(context == null)
			return;

		if(account != null && account.isDataComplete()){
			JSONObject jsonObject = account.toJSONObject();
			if(jsonObject !=  null) {
				R2LoginAccountUtil.saveOrUpdateLastLoginAccount(context, jsonObject.toString());
			}
		}
	}
}
