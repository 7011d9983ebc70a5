/*
 * Lazily created singleton answering two logging switches, one taken from the device's system
 * locale and one from a flag file on external storage.
 */
package com.evrania.sdk.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.evrania.sdk.config.R2Constants;

import java.util.Locale;

public class R2LoggerHelper {
    /**
     * volatile lets the double-checked lock in getInstance hand other threads a fully constructed
     * object.
     */
    private static volatile R2LoggerHelper instance = null;

    private R2LoggerHelper() {
    }

    public static R2LoggerHelper getInstance() {
        if (instance == null) {
            synchronized (R2LoggerHelper.class) {
                if (instance == null) {
                    instance = new R2LoggerHelper();
                }
            }
        }

        return instance;
    }

    /**
     * 仅当系统设置为简体时logger为true，其余为false
     */
    public boolean isDebugOn() {
        // Uses the system locale, not the app's; only the exact pair zh-CN gives true, so zh-TW
        // and en-US both give false.
        Locale systemLanguage = Resources.getSystem().getConfiguration().locale;
        String currentLanguage = systemLanguage.getLanguage() + "-" + systemLanguage.getCountry();
        if (currentLanguage.equals("zh-CN")) {
            return true;
        } else if (currentLanguage.contains("zh")) {
            return false;
        } else if (currentLanguage.contains("en")) {
            return false;
        }

        return false;
    }

    public boolean isLogging(Context context) {
        String fileFullName = R2Constants.buildSdkExternalStorageFilePath(context, "r2sdk_log_flag");
        if (TextUtils.isEmpty(fileFullName)) {
            return false;
        }

        // logging is on when the flag file holds the debug marker
        String flag = FileHelper.getStringFromFile(context, fileFullName);
        // The returned text is compared with equalsIgnoreCase, so DEBUGISON counts but the marker
        // with any extra text does not.
        if (flag != null && "debugison".equalsIgnoreCase(flag)) {
            return true;
        }

        return false;
    }
}
