/*
 * Carries one device id, set through setDeviceId, and writes it under "deviceid" when
 * setMyDataIntoJson runs. The key is omitted while the id keeps its "" default or fails the
 * R2Checker test.
 */
package com.evrania.sdk.entity.request;

import android.content.Context;

import com.evrania.sdk.common.utils.R2Checker;

import org.json.JSONException;

/**
 * Device activation (/api/active): the device id.
 */
public class RequestDeviceActivationData extends RequestData {
	private String deviceId = "";

	public RequestDeviceActivationData(Context context) {
		super(context);
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	@Override
	public void setMyDataIntoJson() {
		try {
			if (R2Checker.isStringNotNullAndEmpty(deviceId)) {
				myJson.put("deviceid", deviceId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
