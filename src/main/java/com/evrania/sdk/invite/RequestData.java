package com.evrania.sdk.invite;

/**
 * A request that invite.util.NetworkUtil sends: its method, address and form body.
 */
public abstract class RequestData {
	public String getRequestMethod() {
		return "POST";
	}

	public abstract String getRequestUrl();

	public abstract String getRequestParams();
}
