/*
 * Builds one request that binds an e-mail and password to the account with the given R2 uid. The
 * base request drives it by reading requestData, requestUrl and requestTimes, then passing the
 * reply text to handleResponse.
 */
package com.evrania.sdk;

import android.content.Context;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.config.R2RequestURL;
import com.evrania.sdk.entity.request.RequestMailAccountData;
import com.evrania.sdk.entity.response.ResponseBindR2AccountData;

/**
 * Binds an e-mail account to the logged-in (guest or third-party) account.
 */
public class R2AccountBind extends R2ApiRequest<RequestMailAccountData, ResponseBindR2AccountData> {

    RequestMailAccountData requestData = null;

    ResponseBindR2AccountData responseData = null;

    public R2AccountBind(final Context mContext, final String r2Uid, final String mail, final String pwd, final R2Callback<ResponseBindR2AccountData> callback) {

        super(mContext, callback);

        this.requestData = new RequestMailAccountData(getContext(), r2Uid, mail, pwd);
    }

    @Override
    public ResponseBindR2AccountData handleResponse(final String content) {

        // Null or empty content gives null, which executeAsync reports as onCancel.
        this.responseData = null;
        // An empty reply and a missing reply both give null rather than an empty response object.
        if(null != content && !"".equals(content)) {

            this.responseData = new ResponseBindR2AccountData(content);
        }

        return this.responseData;
    }

    @Override
    public RequestMailAccountData requestData() {

        return this.requestData;
    }

    @Override
    public String requestUrl() {

        return R2RequestURL.BIND_R2_ACCOUNT.getUrl(this.appContext);
    }

    @Override
    public int requestTimes() {

        // One attempt only, so a failed bind is not sent again.
        return 1;
    }
}
