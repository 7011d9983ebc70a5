package com.evrania.sdk;

import android.content.Context;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.config.R2RequestURL;
import com.evrania.sdk.entity.request.RequestDeviceActivationData;
import com.evrania.sdk.entity.response.ResponseDeviceActivationData;

/**
 * Tells the server the device's Adjust id (sent with every request) once Adjust knows it.
 */
public class R2DeviceAdjustActivation extends R2ApiRequest<RequestDeviceActivationData, ResponseDeviceActivationData> {

    RequestDeviceActivationData requestData = null;

    ResponseDeviceActivationData responseData = null;

    public R2DeviceAdjustActivation(final Context mContext, final R2Callback<ResponseDeviceActivationData> callback) {

        super(mContext, callback);

        this.requestData = new RequestDeviceActivationData(getContext());
    }

    @Override
    public ResponseDeviceActivationData handleResponse(final String content) {

        if(null != content && !"".equals(content)) {

            this.responseData = new ResponseDeviceActivationData(content);
        }

        return this.responseData;
    }

    @Override
    public RequestDeviceActivationData requestData() {

        return this.requestData;
    }

    @Override
    public String requestUrl() {

        return R2RequestURL.ADJUST_ACTIVATION.getUrl(this.appContext);
    }

    @Override
    public int requestTime() {

        return 1;
    }
}
