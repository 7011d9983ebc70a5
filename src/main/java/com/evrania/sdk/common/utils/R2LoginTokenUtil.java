/*
 * Resolves the login token by trying R2NewLoginTokenUtil first, then a legacy app-private file,
 * then a legacy external file. Legacy values are decoded with LocalDataProtection.decrypt_base64.
 * Saving goes only through R2NewLoginTokenUtil, so the legacy files are only ever read here.
 */
package com.evrania.sdk.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.evrania.sdk.config.R2Constants;
import com.evrania.sdk.sec.LocalDataProtection;

public class R2LoginTokenUtil {

    /**
     * The first non-empty source wins, and an exception anywhere in the chain gives "".
     */
    public static String getLoginToken(Context context) {
        R2Logger.i("R2LoginTokenUtil.getLoginToken(...) called");

        String token = "";
        try {
            // try to get from the new token storage
            token = R2NewLoginTokenUtil.getLoginToken(context);
            if(TextUtils.isEmpty(token)) {
                // get from App file
                token = getEncryptedTokenFromAppFile(context);
                if(TextUtils.isEmpty(token)) {
                    token = getEncryptedTokenFromExSdCard(context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            token = "";
        }

        return token;
    }

    public static void saveOrUpdateLoginToken(Context context, final String token) {
        // save to the new token storage
        R2NewLoginTokenUtil.saveOrUpdateLoginToken(context, token);
    }

    /**
     * The value returned is the output of decryptToken, or null when the file content is empty.
     */
    private static String getEncryptedTokenFromAppFile(Context context) {
        String fileName = null;
        String ret = null;

        // get token file name
        fileName = R2Constants.getTokenSaveName();

        // get token
        ret = AppFileHelper.getContent(context, fileName);

        // decrypt token before return
        return decryptToken(ret);
    }

    private static String getEncryptedTokenFromExSdCard(Context context) {
        // check permission
        if(!R2PermissionUtil.isAccessExternalStoragePermissionGranted(context)) {
            return null;
        }

        String token = null;

        try {
            // get token file full name
            String fileFullName = R2Constants.getTokenSavePath(context);

            // get token string
            token = FileHelper.getStringFromFile(context, fileFullName);

            if(!TextUtils.isEmpty(token)) {
                // decrypt before return
                token = decryptToken(token);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed read gives "" while a missing permission gives null; getLoginToken treats
            // both as empty.
            token = "";
        }

        return token;
    }

    private static String decryptToken(String encryptedToken) {
        if(TextUtils.isEmpty(encryptedToken)) {
            return null;
        }

        return new LocalDataProtection().decrypt_base64(encryptedToken);
    }
}
