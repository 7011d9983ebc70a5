package com.evrania.sdk.track;

import android.app.Activity;
import android.content.Context;

import com.evrania.sdk.callbacks.R2Callback;

import org.json.JSONObject;

/**
 * What R2TrackApi and each platform tracker (com.evrania.sdk.tracking.*) answer to. R2TrackApi
 * forwards every call to each tracker the tracking config activates.
 */
public interface TrackApiInterface {

	void init(Context context, JSONObject params);

	void onResume(Activity act, TrackEvent event);

	void onPause(Activity act, TrackEvent event);

	void trackRegister(Context context, TrackEvent event);

	void trackLogin(Context context, TrackEvent event);

	void trackPurchase(Context context, TrackEvent event);

	void trackFirstCharge(Context context, TrackEvent event);

	void trackPay(Context context, TrackEvent event);

	void trackLevelUp(Context context, TrackEvent event);

	void trackRoleCreated(Context context, TrackEvent event);

	void trackCustomEvent(Context context, TrackEvent event);

	void logout(Context context, TrackEvent event);

	void exit(Activity act, TrackEvent event, R2Callback<String> callback);

	/**
	 * False makes R2TrackApi build all trackers again from the config.
	 */
	boolean isAvailable();
}
