package com.evrania.sdk;

import android.content.Context;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.config.R2RequestURL;
import com.evrania.sdk.entity.response.ResponseDeviceActivationData;

/**
 * Tells the server the device's Adjust id (sent with every request) once Adjust knows it.
 * The request is device activation's without a device id, sent once to its own address.
 */
public class R2DeviceAdjustActivation extends R2DeviceActivation {

    public R2DeviceAdjustActivation(final Context mContext, final R2Callback<ResponseDeviceActivationData> callback) {

        super(mContext, "", callback);
    }

    @Override
    public String requestUrl() {

        return R2RequestURL.ADJUST_ACTIVATION.getUrl(this.appContext);
    }

    @Override
    public int requestTimes() {

        return 1;
    }
}
