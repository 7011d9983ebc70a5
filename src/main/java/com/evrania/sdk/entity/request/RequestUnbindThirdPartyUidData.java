package com.evrania.sdk.entity.request;

import android.content.Context;

/**
 * Unbinds a third-party type from the logged-in R2 account (/api/unbind). The fields of a bind;
 * R2ThirdPartyUidUnbind sets no third-party user id, so none is sent.
 */
public class RequestUnbindThirdPartyUidData extends RequestBindThirdPartyUidData {

	public RequestUnbindThirdPartyUidData(Context context) {
		super(context);
	}
}
