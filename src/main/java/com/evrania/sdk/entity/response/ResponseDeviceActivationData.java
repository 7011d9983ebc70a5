package com.evrania.sdk.entity.response;

import org.json.JSONObject;

/**
 * A reply whose caller reads only the code and message.
 */
public class ResponseDeviceActivationData extends ResponseData {

	public ResponseDeviceActivationData(String originalJsonResponseStr) {
		super(originalJsonResponseStr);
	}

	@Override
	public void parseData(JSONObject jsonData) {

	}
}
