/*
 * Holds the per-provider account uids for the signed-in user and derives one account type from
 * them. An instance is built from a login response or from a JSON string, and both paths fill the
 * uid fields and then call analyzeType(). saveCurrentAccountInfo writes toJsonObject() to shared
 * preferences under a fixed key. getCurrentAccountInfo reads that string back through the string
 * constructor, so type is recomputed on load rather than stored.
 */
package com.evrania.sdk.entity;

import android.content.Context;
import android.text.TextUtils;

import com.evrania.sdk.acct.AcctConstants;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.SharedPreferenceUtil;
import com.evrania.sdk.entity.response.ResponseLoginData;

import org.json.JSONObject;

public class CurrentAccountInfo {
	/**
	 * Preference key used by both the save and load methods; changing it leaves earlier saved data
	 * unreadable by getCurrentAccountInfo.
	 */
	private final static String CURRENT_ACCOUNT_INFO_KEY = "r2sdk_current_account";
	/**
	 * 此值由analyzeType()根据各帐号uid判断得到，只设置一类。
	 * 111：会员帐号
	 * 2：facebook
	 * 3：google games
	 * 8：google account
	 * 5：r2
	 * 6：twitter
	 */
	public String type = "";//游戏某个帐号信息类型
	/**
	 * Each uid starts as an empty string, so an instance built from null or empty input has every
	 * uid empty and type left empty.
	 */
	public String r2Uid = "";
	public String fbUid = "";
	public String twitterUid = "";
	public String googleAccountUid = "";
	public String googleGamesUid = "";
	public String memberAccountUid = "";

	/**
	 * Copies the uids as the response getters return them; TextUtils.isEmpty treats null like
	 * empty, so analyzeType still picks a type if a getter returns null.
	 */
	public CurrentAccountInfo(ResponseLoginData data) {
		if (data != null) {
			r2Uid = data.getR2Uid();
			fbUid = data.getFBUid();
			googleAccountUid = data.getGPAccountUid();
			googleGamesUid = data.getGPUid();
			memberAccountUid = data.getMemberAccountUid();
			twitterUid = data.getTwitterUid();
			analyzeType();
		}
	}

	/**
	 * Parses the JSON written by toJsonObject(), and optString turns absent keys into empty
	 * strings. Malformed JSON is caught and printed, which leaves type empty and keeps any uids
	 * read before the failure.
	 */
	public CurrentAccountInfo(String data) {
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject object = new JSONObject(data);
				r2Uid = object.optString("r2Uid", "");
				fbUid = object.optString("fbUid", "");
				googleAccountUid = object.optString("googleAccountUid", "");
				googleGamesUid = object.optString("googleGamesUid", "");
				memberAccountUid = object.optString("memberAccountUid", "");
				twitterUid = object.optString("twitterUid", "");
				analyzeType();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public String getType() {
		return type;
	}

	/**
	 * A type set here does not survive save and load, because toJsonObject() omits it and the
	 * string constructor recomputes it.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public String getR2Uid() {
		return r2Uid;
	}

	public void setR2Uid(String r2uid) {
		r2Uid = r2uid;
	}

	public String getFbUid() {
		return fbUid;
	}

	public void setFbUid(String fbUid) {
		this.fbUid = fbUid;
	}

	public String getGoogleAccountUid() {
		return googleAccountUid;
	}

	public void setGoogleAccountUid(String googleAccountUid) {
		this.googleAccountUid = googleAccountUid;
	}

	public String getGoogleGamesUid() {
		return googleGamesUid;
	}

	public void setGoogleGamesUid(String googleGamesUid) {
		this.googleGamesUid = googleGamesUid;
	}

	public String getMemberAccountUid() {
		return memberAccountUid;
	}

	public void setMemberAccountUid(String memberUid) {
		this.memberAccountUid = memberUid;
	}

	public String getTwitterUid() {
		return twitterUid;
	}

	public void setTwitterUid(String twitterUid) {
		this.twitterUid = twitterUid;
	}

	/**
	 * 逻辑：会员 > facebook > google Account > google Games > twitter > R2
	 */
	private void analyzeType() {
		// The first non-empty uid in this order decides the type. r2Uid is never checked, so an
		// account with only r2Uid, or with no uid at all, gets the guest constant. Example: fbUid
		// "12" and twitterUid "34" gives ACCOUNT_TYPE_FACEBOOK.
		if (!TextUtils.isEmpty(memberAccountUid)) {
			type = AcctConstants.ACCOUNT_TYPE_MEMBER;
		} else if (!TextUtils.isEmpty(fbUid)) {
			type = AcctConstants.ACCOUNT_TYPE_FACEBOOK;
		} else if (!TextUtils.isEmpty(googleAccountUid)) {
			type = AcctConstants.ACCOUNT_TYPE_GOOGLE;
		} else if (!TextUtils.isEmpty(googleGamesUid)) {
			type = AcctConstants.ACCOUNT_TYPE_GOOGLE_GAMES;
		} else if (!TextUtils.isEmpty(twitterUid)) {
			type = AcctConstants.ACCOUNT_TYPE_TWITTER;
		} else {
			type = AcctConstants.ACCOUNT_TYPE_GUEST;
		}
	}

	public JSONObject toJsonObject() {
		JSONObject object = new JSONObject();
		try {
			// Empty uids are left out of the JSON; on load optString restores them as empty
			// strings, so the round trip keeps every uid.
			if (!TextUtils.isEmpty(r2Uid))
				object.put("r2Uid", r2Uid);
			if (!TextUtils.isEmpty(fbUid))
				object.put("fbUid", fbUid);
			if (!TextUtils.isEmpty(googleAccountUid))
				object.put("googleAccountUid", googleAccountUid);
			if (!TextUtils.isEmpty(googleGamesUid))
				object.put("googleGamesUid", googleGamesUid);
			if (!TextUtils.isEmpty(memberAccountUid))
				object.put("memberAccountUid", memberAccountUid);
			if (!TextUtils.isEmpty(twitterUid))
				object.put("twitterUid", twitterUid);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return object;
	}

	public static void saveCurrentAccountInfo(Context context, final CurrentAccountInfo info) {
		// A null info writes nothing and leaves any earlier saved value in place.
		if (info != null) {
			String value = info.toJsonObject().toString();
			R2Logger.i("saving current account info => " + value);
			SharedPreferenceUtil.putString(context, CURRENT_ACCOUNT_INFO_KEY, value);
		}
	}

	public static CurrentAccountInfo getCurrentAccountInfo(Context context) {
		String value = SharedPreferenceUtil.getString(context, CURRENT_ACCOUNT_INFO_KEY);
		R2Logger.i("getting current account info => " + value);
		// Always returns a new instance, never null; when nothing usable is stored, all uids and
		// the type are empty.
		return new CurrentAccountInfo(value);
	}

	@Override
	public String toString() {
		return "CurrentAccountInfo{" + "type='" + type + '\'' + ", r2Uid='" + r2Uid + '\'' + ", fbUid='" + fbUid + '\''
				+ ", twitterUid='" + twitterUid + '\'' + ", googleAccountUid='" + googleAccountUid + '\''
				+ ", googleGamesUid='" + googleGamesUid + '\'' + ", memberAccountUid='" + memberAccountUid + '\'' + '}';
	}
}
