/*
 * Sends an e-mail registration request and reads the reply as a login reply. The constructor
 * builds the request body once. The overrides supply that body, the REGISTER address and the
 * attempt count to the R2ApiRequest base, and handleResponse turns the reply text into a
 * ResponseLoginData.
 */
package com.evrania.sdk;

import android.content.Context;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.config.R2RequestURL;
import com.evrania.sdk.entity.request.RequestMailAccountData;
import com.evrania.sdk.entity.response.ResponseLoginData;

/**
 * Registers a new e-mail account; the reply is a login reply.
 */
public class R2Register extends R2ApiRequest<RequestMailAccountData, ResponseLoginData> {

    RequestMailAccountData requestData = null;

    ResponseLoginData responseData = null;

    public R2Register(final Context mContext, final String mail, final String pwd, final R2Callback<ResponseLoginData> callback) {

        super(mContext, callback);

        // The body is built once here, so every send of this request reuses the same mail and
        // password.
        this.requestData = new RequestMailAccountData(getContext(), "", mail, pwd);
    }

    @Override
    public ResponseLoginData handleResponse(final String content) {

        // Null or empty content gives null, which executeAsync reports as onCancel.
        this.responseData = null;
        if(null != content && !"".equals(content)) {

            this.responseData = new ResponseLoginData(content);
        }

        return this.responseData;
    }

    @Override
    public RequestMailAccountData requestData() {

        return this.requestData;
    }

    @Override
    public String requestUrl() {

        // The address is resolved through the REGISTER entry with the app context.
        return R2RequestURL.REGISTER.getUrl(this.appContext);
    }

    @Override
    public int requestTimes() {

        return 1;
    }
}
