/*
 * Reads and writes one string under the key "account" in the private SharedPreferences file
 * "UserInfoR2"; reads give an empty string for a null context or a missing key.
 */
package com.evrania.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class R2OldTempAccountHelper {
    // 获取旧的游客id
    public static String getOldTempAccount(Context context) {
        if (null == context) {
            return "";
        }

        SharedPreferences share = context.getSharedPreferences("UserInfoR2", Context.MODE_PRIVATE);
        if (share == null) {
            return "";
        }

        return share.getString("account", "");
    }

    // 保存旧的游客id
    public static void setOldTempAccount(Context context, final String value) {
        SharedPreferences share = context.getSharedPreferences("UserInfoR2", Context.MODE_PRIVATE);
        if (share == null) {
            return;
        }

        SharedPreferences.Editor editor = share.edit();
        editor.putString("account", value);
        // context must not be null here, as it is used without the check the getter makes; commit
        // writes synchronously before returning.
        editor.commit();
    }
}
