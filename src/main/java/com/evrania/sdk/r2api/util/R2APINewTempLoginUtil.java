package com.evrania.sdk.r2api.util;

import android.content.Context;
import android.text.TextUtils;

import com.evrania.sdk.common.utils.R2NewTempLoginUtil;
import com.evrania.sdk.common.utils.UUIDFactory;

/**
 * The guest id of the guest logins, kept by R2NewTempLoginUtil, so every guest login uses the same
 * id: one is made and saved the first time.
 */
public class R2APINewTempLoginUtil {

    public static synchronized String getTempLoginId(Context context) {
        String tempId = R2NewTempLoginUtil.getTempLoginId(context);
        if (TextUtils.isEmpty(tempId)) {
            tempId = getRefreshTempLoginId(context);
        }
        return tempId;
    }

    /**
     * Replaces the saved guest id with a new one and returns it.
     */
    public static synchronized String getRefreshTempLoginId(Context context) {
        String tempId = UUIDFactory.generateUUID();
        R2NewTempLoginUtil.saveTempLoginId(context, tempId);
        return tempId;
    }
}
