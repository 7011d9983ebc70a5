package com.evrania.sdk.entity.response;

/**
 * A reply whose caller reads only the code and message.
 */
public class ResponseGameLoginData extends ResponseBaseData {

	public ResponseGameLoginData(String originalJsonResponseStr) {
		super(originalJsonResponseStr);
	}
}
