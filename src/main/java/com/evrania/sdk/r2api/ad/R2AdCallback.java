package com.evrania.sdk.r2api.ad;

/**
 * Told once when the ad dialog ends, whatever ended it (close, back, outside touch, time-out,
 * failure or no ad).
 */
public interface R2AdCallback {
	void onCancel();
}
