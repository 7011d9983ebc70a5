/*
 * Keeps pending upload requests as JSON strings in a string set held by SharedPreferenceUtil.
 * addCache serializes a request and stores it, getAllCaches rebuilds request objects from every
 * stored string, and deleteCache removes the matching entry. Entries are matched by their toJson
 * text, so a request can only be deleted if it serializes to the same string it was stored with.
 */
package com.evrania.sdk.invite.util;

import android.content.Context;
import android.text.TextUtils;

import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.SharedPreferenceUtil;
import com.evrania.sdk.invite.InviteUploadRequestData;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteInfoCache {

	public static void addCache(Context context, InviteUploadRequestData inviteInfo) {
		R2Logger.d("add Cache called");
		String cacheStr = inviteInfo.toJson();
		R2Logger.d("cacheStr : " + cacheStr);
		// An empty serialization is not stored, and adding a string that is already present leaves
		// the set unchanged.
		if (!TextUtils.isEmpty(cacheStr)) {
			Set<String> inviteInfos = SharedPreferenceUtil.getInviteInfo(context);
			inviteInfos.add(cacheStr);
			SharedPreferenceUtil.putInviteInfo(context, inviteInfos);
		}
	}
	
	public static Set<InviteUploadRequestData> getAllCaches(Context context) {
		R2Logger.d("getAllCaches called");
		Set<InviteUploadRequestData> allCaches = null;
		Set<String> inviteInfos = SharedPreferenceUtil.getInviteInfo(context);
		R2Logger.d("inviteInfos : " + inviteInfos);
		// Returns null, not an empty set, when nothing is stored; a JSONException ends the loop,
		// so only the entries parsed before it are returned.
		if (inviteInfos != null && inviteInfos.size() > 0) {
			allCaches = new HashSet<InviteUploadRequestData>();
			try {
				for (String json : inviteInfos) {
					allCaches.add(new InviteUploadRequestData(context, new JSONObject(json)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return allCaches;
	}
	
	public static void deleteCache(Context context, InviteUploadRequestData inviteInfo) {
		R2Logger.d("deleteCache called");
		String savedInviteStr = inviteInfo.toJson();
		Set<String> inviteInfos = SharedPreferenceUtil.getInviteInfo(context);
		if (inviteInfos != null && inviteInfos.contains(savedInviteStr)) {
			inviteInfos.remove(savedInviteStr);
			R2Logger.d("remove called, remain inviteInfos: " + inviteInfos);
			SharedPreferenceUtil.putInviteInfo(context, inviteInfos);
		}
	}

}
