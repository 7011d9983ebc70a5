/*
 * Binds a third-party platform user ID to an R2 account through R2ApiRequest. The constructor
 * fills a RequestBindThirdPartyUidData with the R2 uid, the third-party user ID and the platform
 * type. The overrides then give R2ApiRequest that payload, the bind endpoint URL and a parser for
 * the reply.
 */
package com.evrania.sdk;

import android.content.Context;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.R2Checker;
import com.evrania.sdk.config.R2RequestURL;
import com.evrania.sdk.entity.request.RequestBindThirdPartyUidData;
import com.evrania.sdk.entity.response.ResponseBindThirdPartyUidData;

/**
 * 根据第三方平台用户ID与sdk的账号绑定
 */
public class R2ThirdPartyUidBind extends R2ApiRequest<RequestBindThirdPartyUidData,ResponseBindThirdPartyUidData>{

	RequestBindThirdPartyUidData requestData = null;
	ResponseBindThirdPartyUidData responseData = null;
	public R2ThirdPartyUidBind(Context mContext,String r2Uid,String thirdPartyUserId,
			String thirdPartyType,R2Callback<ResponseBindThirdPartyUidData> callback){
		super(mContext,callback);
		// getContext() is inherited and usable here because super(...) has already run.
		requestData = new RequestBindThirdPartyUidData(getContext());
		requestData.setR2Uid(r2Uid);
		requestData.setThirdPartyUserId(thirdPartyUserId);
		requestData.setThirdPartyType(thirdPartyType);
	}
	@Override
	public ResponseBindThirdPartyUidData handleResponse(String response) {
		// A null or empty response gives null.
		responseData = null;
		// The field is reset first so that an earlier parse is not returned after an empty reply.
		if (R2Checker.isStringNotNullAndEmpty(response)) {
			responseData = new ResponseBindThirdPartyUidData(response);
		}
		return responseData;
	}

	@Override
	public RequestBindThirdPartyUidData requestData() {
		return requestData;
	}

	@Override
	public String requestUrl() {
		// The endpoint is resolved from appContext on each call.
		return R2RequestURL.BIND_THIRD_PARTY_UID_TO_R2_UID.getUrl(appContext);
	}

	@Override
	public int requestTimes() {
		return 1;
	}
}
