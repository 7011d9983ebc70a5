/*
 * Device activation request: the constructor builds the activation request data from the
 * application context and the given device ID. The base class then sends it to the
 * DEVICE_ACTIVATION URL with a request count of 3 and parses any non-empty reply into a
 * ResponseDeviceActivationData.
 */
package com.evrania.sdk;

import android.content.Context;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.config.R2RequestURL;
import com.evrania.sdk.entity.request.RequestDeviceActivationData;
import com.evrania.sdk.entity.response.ResponseDeviceActivationData;

public class R2DeviceActivation extends R2ApiRequest<RequestDeviceActivationData, ResponseDeviceActivationData> {

    RequestDeviceActivationData requestData = null;

    /**
     * Overwritten on every handleResponse call, so it holds only the latest parse result or null.
     */
    ResponseDeviceActivationData responseData = null;

    public R2DeviceActivation(final Context mContext, final String deviceID, final R2Callback<ResponseDeviceActivationData> callback) {

        super(mContext, callback);

        // super has already set appContext, so the request data gets the application context, or
        // null if mContext was null.
        this.requestData = new RequestDeviceActivationData(getContext());

        this.requestData.setDeviceId(deviceID);

    }

    @Override
    public ResponseDeviceActivationData handleResponse(final String content) {

        // Null or empty content gives null, which executeAsync reports as onCancel.
        this.responseData = null;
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

        // Looked up from appContext each time executeSync runs.
        return R2RequestURL.DEVICE_ACTIVATION.getUrl(this.appContext);
    }

    @Override
    public int requestTimes() {

        return 3;
    }
}
