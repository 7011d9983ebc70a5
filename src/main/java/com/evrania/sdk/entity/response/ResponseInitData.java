/*
 * Wraps the init reply; getDatas returns the data object's JSON text, or "{}" when the reply had
 * no data object.
 */
package com.evrania.sdk.entity.response;

import org.json.JSONObject;

/**
 * 服务端返回消息列表
 *
 */
public class ResponseInitData extends ResponseData {
	
	public ResponseInitData(String originalJsonResponseStr) {
		super(originalJsonResponseStr);
	}

	public String getDatas() {
		return getData().toString();
	}

	@Override
	public void parseData(JSONObject jsonData) {
		
	}
}
