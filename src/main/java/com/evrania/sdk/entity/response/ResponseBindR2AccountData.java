package com.evrania.sdk.entity.response;

/**
 * A reply whose caller reads only the code and message.
 */
public class ResponseBindR2AccountData extends ResponseBaseData {

	public ResponseBindR2AccountData(String originalJsonResponseStr) {
		super(originalJsonResponseStr);
	}
}
