package com.evrania.sdk.invite.util;

/**
 * The outcome of one invite request: a success carries the response body; every failure (no
 * body, another HTTP code, an exception) is just not a success.
 */
public class NetworkResponse {
	private boolean success;
	private String response;

	private NetworkResponse() {
	}

	public static NetworkResponse initSuccessResponse(String body) {
		NetworkResponse r = new NetworkResponse();
		r.success = true;
		r.response = body;
		return r;
	}

	public static NetworkResponse initNullResponse() {
		return new NetworkResponse();
	}

	public static NetworkResponse initHttpResponseCodeError(int httpCode) {
		return new NetworkResponse();
	}

	public static NetworkResponse initException(String msg) {
		return new NetworkResponse();
	}

	public boolean isSuccess() {
		return success;
	}

	public String getResponse() {
		return response;
	}
}
