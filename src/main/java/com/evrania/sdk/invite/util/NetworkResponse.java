package com.evrania.sdk.invite.util;

/**
 * The outcome of one invite request: a body on success, else why it failed.
 */
public class NetworkResponse {
	private boolean success;
	private String response;
	private int httpCode;
	private String errorMessage;

	private NetworkResponse() {
	}

	public static NetworkResponse initSuccessResponse(String body) {
		NetworkResponse r = new NetworkResponse();
		r.success = true;
		r.httpCode = 200;
		r.response = body;
		return r;
	}

	public static NetworkResponse initNullResponse() {
		NetworkResponse r = new NetworkResponse();
		r.httpCode = 200;
		r.errorMessage = "empty response";
		return r;
	}

	public static NetworkResponse initHttpResponseCodeError(int httpCode) {
		NetworkResponse r = new NetworkResponse();
		r.httpCode = httpCode;
		r.errorMessage = "http response code " + httpCode;
		return r;
	}

	public static NetworkResponse initException(String msg) {
		NetworkResponse r = new NetworkResponse();
		r.errorMessage = msg;
		return r;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getResponse() {
		return response;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
