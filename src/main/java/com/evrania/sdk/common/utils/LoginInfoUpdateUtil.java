package com.evrania.sdk.common.utils;

import android.content.Context;

import com.evrania.sdk.entity.CurrentAccountInfo;
import com.evrania.sdk.entity.response.ResponseLoginData;

/**
 * Keeps what a successful login tells about the account: the current account, the user id the
 * customer-service page signs with, and the AppsFlyer ad source that later requests send.
 */
public class LoginInfoUpdateUtil {

    public static void update(Context context, ResponseLoginData data) {
        if (context == null || data == null) {
            return;
        }
        CurrentAccountInfo.saveCurrentAccountInfo(context, new CurrentAccountInfo(data));
        SharedPreferenceUtil.putUserId(context, data.getR2Uid());
        PreferencesHelper.saveAppsFlyerAdSourceInfo(context, data.getAppsFlyerSourceInfo());
    }
}
