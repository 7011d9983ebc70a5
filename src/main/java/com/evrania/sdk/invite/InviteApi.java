/*
 * Shares an invitation through the system share sheet and reports invitations to the game server
 * in the background. reportInvitation first resends the reports kept by InviteInfoCache and
 * deletes each one the server accepts. It then sends the new report and caches it if that fails,
 * so it is retried on a later call. Both paths judge acceptance through send.
 */
package com.evrania.sdk.invite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.ResourceIdUtil;
import com.evrania.sdk.invite.util.InviteInfoCache;
import com.evrania.sdk.invite.util.NetworkResponse;
import com.evrania.sdk.invite.util.NetworkUtil;
import com.evrania.sdk.r2api.callback.R2APICallback;

import java.util.Set;

import org.json.JSONObject;

/**
 * Invitations: share opens the system share sheet with an invitation; reportInvitation tells the
 * game server, keeping the report when it cannot be sent and sending the kept ones with the next.
 */
public class InviteApi {
	public static final int CODE_SHARE_OPENED = 200;
	public static final int CODE_NOTHING_CAN_SHARE = -701;

	public static void share(Context context, String serverId, String roleId, String roleName, String icon,
			R2APICallback<Void> callback) {
		// An empty or null icon is passed as "", so the formatted text never shows "null" for it.
		String text = context.getString(ResourceIdUtil.getStringId(context, "r2_invite_share_text"),
				roleName, serverId, TextUtils.isEmpty(icon) ? "" : icon);
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, text);
		// resolveActivity returns null when no installed app accepts plain-text ACTION_SEND, so no
		// chooser is started.
		if (send.resolveActivity(context.getPackageManager()) == null) {
			R2Logger.e("InviteApi.share: nothing can share");
			if (callback != null) {
				callback.onCompleted(CODE_NOTHING_CAN_SHARE, "nothing can share", null);
			}
			return;
		}
		Intent chooser = Intent.createChooser(send, null);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
		if (callback != null) {
			callback.onCompleted(CODE_SHARE_OPENED, "success", null);
		}
	}

	public static void reportInvitation(final Context context, final String serverId, final String roleId,
			final String roleName) {
		// The network work runs on a new thread and the method returns at once; the caller is
		// never told the outcome.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Set<InviteUploadRequestData> kept = InviteInfoCache.getAllCaches(context);
				if (kept != null) {
					for (InviteUploadRequestData data : kept) {
						if (send(data)) {
							InviteInfoCache.deleteCache(context, data);
						}
					}
				}
				try {
					JSONObject json = new JSONObject();
					json.put(InviteUploadRequestData.KEY_SERVER_ID, serverId);
					json.put(InviteUploadRequestData.KEY_ROLE_ID, roleId);
					json.put(InviteUploadRequestData.KEY_ROLE_NAME, roleName);
					// Whole seconds, as text; for example, 12345 ms becomes "12".
					json.put(InviteUploadRequestData.KEY_INVITE_TIME, "" + System.currentTimeMillis() / 1000);
					InviteUploadRequestData data = new InviteUploadRequestData(context, json);
					// A failed send keeps the report for the next call; a JSON error skips both
					// sending and keeping.
					if (!send(data)) {
						InviteInfoCache.addCache(context, data);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * True when the server took the report (code 0).
	 */
	private static boolean send(InviteUploadRequestData data) {
		NetworkResponse response = NetworkUtil.doRequest(data);
		if (response == null || !response.isSuccess()) {
			return false;
		}
		try {
			// optString gives "" for a missing code and turns a numeric 0 into "0", so only a code
			// of "0" or 0 counts as taken.
			return "0".equals(new JSONObject(response.getResponse()).optString("code"));
		} catch (Exception e) {
			return false;
		}
	}
}
