package com.evrania.sdk.invite;

import android.content.Context;

import com.evrania.sdk.config.R2RequestURL;
import com.evrania.sdk.entity.R2ServerRequestEntity;

import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One invitation report: the invitation's own fields (server, role, time) as JSON, which is also
 * how InviteInfoCache keeps it. The common device and game fields, and the sign, are added when it
 * is sent.
 */
public class InviteUploadRequestData extends RequestData {
	public static final String KEY_SERVER_ID = "serverId";
	public static final String KEY_ROLE_ID = "roleId";
	public static final String KEY_ROLE_NAME = "roleName";
	public static final String KEY_INVITE_TIME = "inviteTime";

	private final Context mContext;
	private final TreeMap<String, String> mFields = new TreeMap<String, String>();

	public InviteUploadRequestData(Context context, JSONObject json) throws JSONException {
		mContext = context;
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			mFields.put(key, json.getString(key));
		}
	}

	/**
	 * Keys in ascending order, so the same invitation always gives the same text.
	 */
	public String toJson() {
		return new JSONObject(mFields).toString();
	}

	@Override
	public String getRequestUrl() {
		return R2RequestURL.INVITE_REPORT.getUrl(mContext);
	}

	@Override
	public String getRequestParams() {
		R2ServerRequestEntity entity = new R2ServerRequestEntity(mContext, "enplatInvite", "report");
		for (String key : mFields.keySet()) {
			entity.addPostData(key, mFields.get(key));
		}
		return entity.toRequestPostParameters();
	}
}
