package com.evrania.sdk;

import android.content.Context;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.entity.request.RequestLoginData;
import com.evrania.sdk.entity.response.ResponseLoginData;

/**
 * Logs in by a third-party uid, the saved token or an e-mail account; the caller sets the URL
 * (R2RequestURL.LOGIN).
 */
public class R2Login extends R2ApiRequest<RequestLoginData, ResponseLoginData> {

    RequestLoginData requestData = null;

    ResponseLoginData responseData = null;

    private String requestUrl = "";

    public R2Login(final Context mContext, final R2Callback<ResponseLoginData> callback) {

        super(mContext, callback);

        this.requestData = new RequestLoginData(getContext());
    }

    public void initThirdPartyUidLoginData(final String thirdPartyUid, final String thirdPartyType) {

        this.requestData.initThirdPartyUidLoginData(thirdPartyUid, thirdPartyType);
    }

    /**
     * The two trailing arguments are always "" at the call sites and carry nothing.
     */
    public void initTokenLoginData(final String token, final String unused1, final String unused2) {

        this.requestData.initTokenLoginData(token);
    }

    public void initR2AccountLoginData(final String mail, final String pwd) {

        this.requestData.initR2AccountLoginData(mail, pwd);
    }

    public void setRequestUrl(final String requestUrl) {

        this.requestUrl = requestUrl;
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
    public RequestLoginData requestData() {

        return this.requestData;
    }

    @Override
    public String requestUrl() {

        return this.requestUrl;
    }

    @Override
    public int requestTimes() {

        return 1;
    }
}
