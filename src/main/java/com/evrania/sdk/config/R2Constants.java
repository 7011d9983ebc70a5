package com.evrania.sdk.config;

import android.content.Context;
import android.text.TextUtils;

import com.evrania.sdk.common.utils.MetadataHelper;

import java.io.File;

/**
 * The SDK's settings and file names. The server address, app id and app key are manifest
 * meta-data (R2_SERVER_URL, R2_APP_ID, R2_APP_KEY). File names are plain names inside the app's
 * files folder; each has an external copy of the same name in the app's external files folder.
 */
public class R2Constants {
    /**
     * The path of the unified endpoint, below R2_SERVER_URL.
     */
    private static final String UNIFIED_PATH = "/sdk";

    private static final String TOKEN_FILE = "r2sdk_token";
    private static final String NEW_TOKEN_FILE = "r2sdk_new_token";
    private static final String LAST_LOGIN_ACCOUNT_FILE = "r2sdk_last_login_account";
    private static final String ACTIVATION_FLAG_FILE = "r2sdk_activation_flag";
    private static final String FB_NICKNAME_FILE = "r2sdk_fb_nickname";
    private static final String GOOGLE_GAMES_NICKNAME_FILE = "r2sdk_google_games_nickname";
    private static final String NEW_TEMP_LOGIN_ID_FILE = "r2sdk_new_temp_login_id";
    private static final String UNENCRYPTED_NEW_TEMP_LOGIN_ID_FILE = "r2sdk_unencrypted_new_temp_login_id";

    /**
     * The server's base address without a trailing slash, or "" when it is not set.
     */
    public static String getServerUrl(Context context) {
        String url = MetadataHelper.getMetadataAsStringByName(context, "R2_SERVER_URL");
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * The unified endpoint every converted request and RTApiRequest is POSTed to.
     */
    public static String getURL(Context context) {
        String base = getServerUrl(context);
        return TextUtils.isEmpty(base) ? "" : base + UNIFIED_PATH;
    }

    public static String getAppid(Context context) {
        return MetadataHelper.getMetadataAsStringByName(context, "R2_APP_ID");
    }

    /**
     * The key the unified format signs with.
     */
    public static String getAppKey(Context context) {
        String key = MetadataHelper.getMetadataAsStringByName(context, "R2_APP_KEY");
        return key == null ? "" : key;
    }

    /**
     * The full path of fileName in the app's external files folder, or "" when there is none.
     */
    public static String buildSdkExternalStorageFilePath(Context context, String fileName) {
        if (context == null || TextUtils.isEmpty(fileName)) {
            return "";
        }
        try {
            File dir = context.getExternalFilesDir(null);
            if (dir == null) {
                return "";
            }
            return new File(dir, fileName).getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getTokenSaveName() {
        return TOKEN_FILE;
    }

    public static String getTokenSavePath(Context context) {
        return buildSdkExternalStorageFilePath(context, TOKEN_FILE);
    }

    public static String getNewTokenSaveName() {
        return NEW_TOKEN_FILE;
    }

    public static String getNewTokenSavePath(Context context) {
        return buildSdkExternalStorageFilePath(context, NEW_TOKEN_FILE);
    }

    public static String getLastLoginAccountSaveName() {
        return LAST_LOGIN_ACCOUNT_FILE;
    }

    public static String getLastLoginAccountSavePath(Context context) {
        return buildSdkExternalStorageFilePath(context, LAST_LOGIN_ACCOUNT_FILE);
    }

    public static String getActivationFlagSaveName() {
        return ACTIVATION_FLAG_FILE;
    }

    public static String getActivationFlagSavePath(Context context) {
        return buildSdkExternalStorageFilePath(context, ACTIVATION_FLAG_FILE);
    }

    public static String getFbNicknameSaveName() {
        return FB_NICKNAME_FILE;
    }

    public static String getFbNicknameSavePath(Context context) {
        return buildSdkExternalStorageFilePath(context, FB_NICKNAME_FILE);
    }

    public static String getGoogleGamesNicknameSaveName() {
        return GOOGLE_GAMES_NICKNAME_FILE;
    }

    public static String getGoogleGamesNicknameSavePath(Context context) {
        return buildSdkExternalStorageFilePath(context, GOOGLE_GAMES_NICKNAME_FILE);
    }

    public static String getNewTempLoginIdSaveName() {
        return NEW_TEMP_LOGIN_ID_FILE;
    }

    public static String getNewTempLoginIdSavePath(Context context) {
        return buildSdkExternalStorageFilePath(context, NEW_TEMP_LOGIN_ID_FILE);
    }

    public static String getUnEncryptedNewTempLoginIdSaveName() {
        return UNENCRYPTED_NEW_TEMP_LOGIN_ID_FILE;
    }

    public static String getUnEncryptedNewTempLoginIdSavePath(Context context) {
        return buildSdkExternalStorageFilePath(context, UNENCRYPTED_NEW_TEMP_LOGIN_ID_FILE);
    }
}
