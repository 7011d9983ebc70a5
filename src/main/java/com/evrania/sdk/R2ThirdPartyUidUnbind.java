/*
 * Removes a third-party platform link from an R2 account through R2ApiRequest. The constructor
 * fills the unbind payload with the R2 uid and platform type only. The overrides give R2ApiRequest
 * that payload, the unbind endpoint and a parser for the reply.
 */
package com.evrania.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.config.R2RequestURL;
import com.evrania.sdk.entity.request.RequestUnbindThirdPartyUidData;
import com.evrania.sdk.entity.response.ResponseUnbindThirdPartyUidData;

public class R2ThirdPartyUidUnbind extends R2ApiRequest<RequestUnbindThirdPartyUidData,ResponseUnbindThirdPartyUidData>{

	ResponseUnbindThirdPartyUidData responseData = null;
	RequestUnbindThirdPartyUidData requestData ;
	public R2ThirdPartyUidUnbind(Context mContext,String r2Uid,String thirdPartyType,R2Callback<ResponseUnbindThirdPartyUidData> callback){
		super(mContext, callback);
		// The payload is built from getContext() after super(...) has stored the context.
		requestData = new RequestUnbindThirdPartyUidData(getContext());
		requestData.setR2Uid(r2Uid);
		requestData.setThirdPartyType(thirdPartyType);
	}

	@Override
	public ResponseUnbindThirdPartyUidData handleResponse(String response) {
		// An empty response gives null.
		responseData = null;
		// TextUtils.isEmpty is true for both null and "", so a null reply also yields null. The
		// field is reset beforehand so an earlier result is not returned.
		if(!TextUtils.isEmpty(response)){
			responseData = new ResponseUnbindThirdPartyUidData(response);
		}
		return responseData;
	}
	@Override
	public RequestUnbindThirdPartyUidData requestData() {
		return requestData;
	}

	@Override
	public String requestUrl() {
		// The endpoint is resolved from appContext on each call.
		return R2RequestURL.UNBIND_THIRD_PARTY_UID_TO_R2_UID.getUrl(appContext);
	}

	@Override
	public int requestTimes() {
		return 1;
	}
}
