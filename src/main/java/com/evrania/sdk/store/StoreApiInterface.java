package com.evrania.sdk.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.entity.response.ResponseLoginData;

import org.json.JSONObject;

public interface StoreApiInterface {

    /**
     * 初始化
     *
     * @param context
     */
    void init(Context context, JSONObject configData);

    /**
     * activity onresume
     *
     * @param context
     */
    void onResume(Activity context);

    /**
     * activity onpause
     *
     * @param context
     */
    void onPause(Activity context);

    /**
     * 登录
     *
     * @param context
     * @param callback
     */
    void login(Activity context, JSONObject configData, R2Callback<ResponseLoginData> callback);

    /**
     * 支付
     *
     * @param payReqEntity
     */
    void pay(Activity context, PayReqEntity payReqEntity, R2Callback<PayRespEntity> callback);

    /**
     * sdk 退出
     */
    void exit(Activity context, JSONObject configData, R2Callback<String> callback);

    /**
     * 注销
     */
    void logout(Activity context, JSONObject configData, R2Callback<String> callback);

    /**
     * 回调
     *
     * @param context
     * @param requestCode
     * @param resultCode
     * @param data
     */
    void onActivityResult(Activity context, int requestCode, int resultCode, Intent data);

    /**
     * @return true（可用）, 或者 false（不可用）
     */
    boolean isAvailable(Context context);
}
