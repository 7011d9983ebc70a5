/*
 * Init request that sends only the common RequestData fields, so its hook adds nothing.
 */
package com.evrania.sdk.entity.request;

import android.content.Context;

public class RequestInitData extends RequestData {

	public RequestInitData(Context context) {
		super(context);
	}

	@Override
	public void setMyDataIntoJson() {
		
	}
	
}
