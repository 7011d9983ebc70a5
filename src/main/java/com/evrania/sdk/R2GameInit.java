/*
 * Game initialization request with a caller-set URL: the constructor builds RequestInitData from
 * the application context, and setRequestUrl supplies the endpoint. The base class sends it with a
 * request count of 1 and parses any non-empty reply into ResponseInitData.
 */
package com.evrania.sdk;

import android.content.Context;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.entity.request.RequestInitData;
import com.evrania.sdk.entity.response.ResponseInitData;

public class R2GameInit extends R2ApiRequest<RequestInitData, ResponseInitData> {

    RequestInitData requestData = null;

    ResponseInitData responseData = null;

    /**
     * Empty until setRequestUrl is called; requestUrl() returns it as is.
     */
    private String requestUrl = "";

    public R2GameInit(final Context mContext,final R2Callback<ResponseInitData> callback) {

        super(mContext,callback);

        this.requestData = new RequestInitData(getContext());
    }

    public String getRequestUrl() {

        return this.requestUrl;
    }

    public void setRequestUrl(final String requestUrl) {

        this.requestUrl = requestUrl;
    }

    @Override
    public ResponseInitData handleResponse(final String content) {

        // Null or empty content gives null, which executeAsync reports as onCancel.
        this.responseData = null;
        if(null != content && !"".equals(content)) {

            this.responseData = new ResponseInitData(content);
        }

        return this.responseData;
    }

    @Override
    public RequestInitData requestData() {

        return this.requestData;
    }

    @Override
    public String requestUrl() {

        return this.getRequestUrl();
    }

    @Override
    public int requestTimes() {

        // Passed to the network layer as a count of one, unlike device activation, which uses
        // three.
        return 1;
    }
}
