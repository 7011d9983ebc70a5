package com.evrania.sdk.entity.response;

import org.json.JSONObject;

/**
 * A reply whose caller reads only the code and message.
 */
public class ResponseBaseData extends ResponseData {

	public ResponseBaseData(String originalJsonResponseStr) {
		super(originalJsonResponseStr);
	}

	@Override
	public void parseData(JSONObject jsonData) {

	}
}
