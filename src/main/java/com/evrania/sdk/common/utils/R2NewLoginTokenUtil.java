package com.evrania.sdk.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.evrania.sdk.config.R2Constants;
import com.evrania.sdk.sec.LocalDataProtection;

/**
 * token保存/获取/删除的类
 */
public class R2NewLoginTokenUtil {
    public static String getLoginToken(Context context) {
        R2Logger.i("R2NewLoginTokenUtil.getLoginToken(...) called");

        if(null == context) {
            return "";
        }

        String loginToken = getTokenFromAppFile(context);
        if(!TextUtils.isEmpty(loginToken)) {
            // get from the app file
            R2Logger.i("find login token in the app new file");
        } else {
            loginToken = getTokenFromExSdCard(context);
            if(!TextUtils.isEmpty(loginToken)) {
                // get from the built-in sdcard
                R2Logger.i("find login token in the built-in sdcard new file");
            }
        }
        return loginToken;
    }

    // 保存或更新token
    public static void saveOrUpdateLoginToken(Context context, final String token) {
        R2Logger.i("R2NewLoginTokenUtil.saveOrUpdateLoginToken(...) called");

        if(null == context) {
            return;
        }

        if(TextUtils.isEmpty(token)) {
            return;
        }

        // save to the app file
        if(saveTokenToAppFile(context, token)) {
            R2Logger.i("login token is saved in the app new file");
        }

        // save to the built-in sdcard
        if(saveTokenToExSdCard(context, token)) {
            R2Logger.i("login token is saved in the built-in sdcard new file");
        }
    }

    // 删除token
    public static void deleteLoginToken(Context context) {
        R2Logger.e("R2NewLoginTokenUtil.deleteLoginToken(...) called");

        if(null == context) {
            return;
        }

        // delete from the app file
        AppFileHelper.deleteContent(context, R2Constants.getNewTokenSaveName());

        // delete from the built-in sdcard
        FileHelper.deleteFileIfExists(context, R2Constants.getNewTokenSavePath(context));

        // 删除旧的token文件
        try {
            AppFileHelper.deleteContent(context, R2Constants.getTokenSaveName());
            FileHelper.deleteFileIfExists(context, R2Constants.getTokenSavePath(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // get the token from the app new file
    private static String getTokenFromAppFile(Context context) {
        return AppFileHelper.getContent(context, R2Constants.getNewTokenSaveName());
    }

    // save the token to the app new file
    private static boolean saveTokenToAppFile(Context context, final String token) {
        return AppFileHelper.saveContent(context, R2Constants.getNewTokenSaveName(), token);
    }

    // get the token from the built-in sdcard new file, where it is kept encrypted
    private static String getTokenFromExSdCard(Context context) {
        return new LocalDataProtection().decrypt_base64(FileHelper.getStringFromFile(context, R2Constants.getNewTokenSavePath(context)));
    }

    // save the token to the built-in sdcard new file, encrypted, as other apps can read that storage
    private static boolean saveTokenToExSdCard(Context context, final String token) {
        return FileHelper.saveStringToFile(context, new LocalDataProtection().encrypt_base64(token), R2Constants.getNewTokenSavePath(context));
    }
}
