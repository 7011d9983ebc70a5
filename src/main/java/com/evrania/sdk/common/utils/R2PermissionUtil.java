/*
 * Answers whether the app currently holds runtime permissions, with external storage counting as
 * granted only when both the read and the write permission are.
 */
package com.evrania.sdk.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

public class R2PermissionUtil {

    // 判断是否拥有外部存储读写权限
    public static boolean isAccessExternalStoragePermissionGranted(Context context) {
        return isPermissionGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                && isPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 判断某个权限是否处于授权状态
     */
    public static boolean isPermissionGranted(Context context, final String permission) {
        boolean has_permission = false;

        // A null context or empty permission name is reported as not granted.
        if (null == context || TextUtils.isEmpty(permission)) {
            return false;
        }

        // The check depends on the app's target SDK, not the device's: targets of 23 (M) or higher
        // use ContextCompat, older targets use PermissionChecker. Any exception leaves the result
        // false.
        try {
            // 获取当前App的targetSDKVersion
            int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
            // targetSdkVersion为6.0或更高版本时使用ContextCompat，否则使用PermissionChecker
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                has_permission = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            } else {
                has_permission = PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return has_permission;
    }
}
