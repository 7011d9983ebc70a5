package com.evrania.sdk.entity.response;

/**
 * A reply whose caller reads only the code and message.
 */
public class ResponseDeviceActivationData extends ResponseBaseData {

	public ResponseDeviceActivationData(String originalJsonResponseStr) {
		super(originalJsonResponseStr);
	}
}
