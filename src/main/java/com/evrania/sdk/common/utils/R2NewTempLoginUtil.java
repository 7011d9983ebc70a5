/*
 * Keeps a guest id in up to four places: an unencrypted copy in an app file and on external
 * storage, plus older encrypted copies in an app file and on external storage that are only read.
 * getTempLoginId checks these in that order and, once it finds an id, writes it back to both
 * unencrypted places through saveTempLoginId, so later reads stop at the first source. External
 * storage is read or written only when both storage permissions are granted, and each failure ends
 * as a null or false result rather than an exception.
 */
package com.evrania.sdk.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.evrania.sdk.config.R2Constants;
import com.evrania.sdk.sec.LocalDataProtection;

public class R2NewTempLoginUtil {
    /**
     * 获取游客id
     * @param context context
     */
    public static String getTempLoginId(Context context) {
        R2Logger.i("getTempLoginId(...) called");
        // Null, not an empty string, is returned when no source has an id or when a lookup throws.
        String tempId = null;
        try {
            // 优先从未加密的新文件获取
            tempId = getNewTempLoginId(context);
            // An empty result from the unencrypted files falls through to the encrypted app file,
            // then to the encrypted external file.
            if(TextUtils.isEmpty(tempId)) {
                // 从老的加密格式的文件获取
                tempId = getOldTempLoginIdFromAppFile(context);
                if(TextUtils.isEmpty(tempId)) {
                    // 从老的加密格式的文件获取
                    tempId = getOldTempLoginIdFromExSdCard(context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            tempId = null;
        }
        // This runs for an id from any source, so an id found only in an old encrypted file is
        // copied into both unencrypted files here.
        if(!TextUtils.isEmpty(tempId)) {
            // 保存新的未加密格式
            saveTempLoginId(context, tempId);
        }
        return tempId;
    }

    /**
     * 保存游客id
     * @param context context
     * @param tempId 游客id
     */
    public static void saveTempLoginId(Context context, final String tempId) {
        R2Logger.i("saveTempLoginId(...) called");
        // 保存未加密的文件格式
        // 保存到app内部文件中
        saveNewTempLoginIdToAppFile(context, tempId);
        // 保存到外部存储器中
        saveNewTempLoginIdToExSdCard(context, tempId);
    }

    /**
     * 获取新格式（未加密）的游客id，优先从app内部文件获取，然后从外部存储获取
     * @param context context
     * @return 游客id
     */
    private static String getNewTempLoginId(Context context) {
        R2Logger.i("getNewTempLoginId(...) called");
        String tempId = null;

        try {
            tempId = getNewTempLoginIdFromAppFile(context);

            // A missing or blank value in the app file falls back to the external storage copy.
            if (TextUtils.isEmpty(tempId)) {
                tempId = getNewTempLoginIdFromExSdCard(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            tempId = null;
        }

        return tempId;
    }

    /**
     * 保存游客id到新的未加密文件
     * @param context context
     * @param tempId 游客id
     */
    private static boolean saveNewTempLoginIdToAppFile(Context context, final String tempId) {
        // An empty or null id is never written, so a blank value can't overwrite a stored one.
        if (!TextUtils.isEmpty(tempId)) {
            return AppFileHelper.saveContent(context, R2Constants.getUnEncryptedNewTempLoginIdSaveName(), tempId);
        }
        return false;
    }


    /**
     * 保存游客id到外部存储的新的未加密文件
     * @param context context
     * @param tempId 游客id
     */
    private static boolean saveNewTempLoginIdToExSdCard(Context context, final String tempId) {
        // 无权限直接返回
        if(!R2PermissionUtil.isAccessExternalStoragePermissionGranted(context)) {
            return false;
        }

        if (!TextUtils.isEmpty(tempId)) {
            try {
                return FileHelper.saveStringToFile(context, tempId, R2Constants.getUnEncryptedNewTempLoginIdSavePath(context));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 从新的未加密文件获取游客id
     * @param context context
     * @return 游客id
     */
    private static String getNewTempLoginIdFromAppFile(Context context) {
        return AppFileHelper.getContent(context, R2Constants.getUnEncryptedNewTempLoginIdSaveName());
    }


    /**
     * 从外部存储新的未加密文件获取游客id
     * @param context context
     * @return 游客id
     */
    private static String getNewTempLoginIdFromExSdCard(Context context) {
        // 无权限返回null
        if(!R2PermissionUtil.isAccessExternalStoragePermissionGranted(context)) {
            return null;
        }

        String tempId = null;
        try {
            // A read failure is logged and leaves tempId null, which the caller treats as not
            // found.
            tempId = FileHelper.getStringFromFile(context, R2Constants.getUnEncryptedNewTempLoginIdSavePath(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempId;
    }

    /**
     * 从老的加密格式的文件获取游客id
     * @param context context
     * @return 游客id
     */
    private static String getOldTempLoginIdFromAppFile(Context context) {
        return decryptTempLoginId(AppFileHelper.getContent(context, R2Constants.getNewTempLoginIdSaveName()));
    }

    /**
     * 从外部存储老的加密格式的文件获取游客id
     * @param context context
     * @return 游客id
     */
    private static String getOldTempLoginIdFromExSdCard(Context context) {
        // 无权限返回null
        if(!R2PermissionUtil.isAccessExternalStoragePermissionGranted(context)) {
            return null;
        }

        String tempId = null;
        try {
            String content = FileHelper.getStringFromFile(context, R2Constants.getNewTempLoginIdSavePath(context));
            // Empty content is passed through as is instead of being decrypted, so the caller
            // still sees it as empty and moves on.
            if(!TextUtils.isEmpty(content)) {
                tempId = decryptTempLoginId(content);
            } else {
                tempId = content;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempId;
    }

    /**
     * 旧的游客id为加密的值，解密后返回
     * @param encryptTempLoginId 经过base64编码的加密游客id
     * @return 原始游客id
     */
    private static String decryptTempLoginId(String encryptTempLoginId){
        // Empty input returns null so decrypt_base64 only ever receives non-empty text.
        if (TextUtils.isEmpty(encryptTempLoginId)){
            return null;
        }

        return new LocalDataProtection().decrypt_base64(encryptTempLoginId);
    }
}
