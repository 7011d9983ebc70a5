/*
 * Checks a request and its URL, then hands both to NetworkService as an AdapterRequest with a
 * retry count.
 */
package com.evrania.sdk.network;

import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.entity.request.AdapterRequest;
import com.evrania.sdk.entity.request.RequestData;

public class NetworkImpl {

	public static String request_with_times(final RequestData reqData, final String url, int times) {
		String ret = null;
		if (reqData != null && url != null && !"".equals(url)) {
			// A count of zero or less becomes one attempt; a null request or empty URL returns
			// null without sending.
			int reqTime = times <= 0 ? 1 : times;
			R2Logger.i("NetworkImpl(request url) => " + url);
			R2Logger.i("NetworkImpl(request data) => " + reqData.toString());
			ret = NetworkService.sendRequest(new AdapterRequest(reqData, url, reqTime));
		}
		return ret;
	}
}
