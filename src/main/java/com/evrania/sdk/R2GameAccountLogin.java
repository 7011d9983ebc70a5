/*
 * Game account login request whose URL is not fixed: it starts as "" and must be set with
 * setRequestUrl before executing, or the empty string is what requestUrl returns. Callers fill the
 * request through setR2Uid and initGameLoginData, which write into the RequestGameLoginData built
 * in the constructor. The request is sent with a request count of 1.
 */
package com.evrania.sdk;

import android.content.Context;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.entity.request.RequestGameLoginData;
import com.evrania.sdk.entity.response.ResponseGameLoginData;

public class R2GameAccountLogin extends R2ApiRequest<RequestGameLoginData, ResponseGameLoginData> {

    RequestGameLoginData requestData = null;

    ResponseGameLoginData responseData = null;

    /**
     * Defaults to "" rather than null.
     */
    private String requestUrl = "";

    public R2GameAccountLogin(final Context mContext,final R2Callback<ResponseGameLoginData> callback) {

        super(mContext,callback);

        this.requestData = new RequestGameLoginData(getContext());
    }

    /**
     * Writes into the same object that requestData() returns, so it must be called before
     * executeSync or executeAsync to affect what is sent.
     */
    public void setR2Uid(final String r2uid){

        this.requestData.setR2Uid(r2uid);
    }

    /**
     * Forwards all five values unchanged to the request data.
     */
    public void initGameLoginData(final String gameRoleId,final String gameRoleName ,final String gameRoleLevel,final String gameServerId,final String ext) {

        this.requestData.initGameLoginData(gameRoleId,gameRoleName,gameRoleLevel,gameServerId,ext);
    }

    public String getRequestUrl() {

        return this.requestUrl;
    }

    public void setRequestUrl(final String requestUrl) {

        this.requestUrl = requestUrl;
    }

    @Override
    public ResponseGameLoginData handleResponse(final String content) {

        // Null or empty content gives null, which executeAsync reports as onCancel.
        this.responseData = null;
        if(null != content && !"".equals(content)) {

            this.responseData = new ResponseGameLoginData(content);
        }

        return this.responseData;
    }

    @Override
    public RequestGameLoginData requestData() {

        return this.requestData;
    }

    @Override
    public String requestUrl() {

        // Goes through the getter, so a subclass that overrides getRequestUrl changes the URL
        // used.
        return this.getRequestUrl();
    }

    @Override
    public int requestTimes() {

        return 1;
    }
}
