/*
 * Keeps per-account nicknames for two login providers as JSON object text mapping account id to
 * nickname. The text is stored twice: in an app-private file and in a file on external storage.
 * Reads prefer the app file and copy whatever was found to the other location, so a value present
 * in only one place is restored to both. Updates merge the new entry through updateName and write
 * both copies only when the text changed. External reads and writes are skipped without the
 * storage permission.
 */
package com.evrania.sdk.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.evrania.sdk.config.R2Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class NickNameUtils {

    /**
     * Returns "" rather than null when nothing is stored, the account is unknown or the stored
     * text is not valid JSON.
     */
    public static String getFbNickname(Context context, String accountId) {
        String nicknameInfo = getFbNicknameInfo(context);

        String nickname = "";
        if(!TextUtils.isEmpty(nicknameInfo)) {
            nickname = getName(accountId, nicknameInfo);
        }

        return nickname;
    }

    public static void updateFbNickname(Context context, String accountId, String newNickname) {
        String nicknameInfo = getFbNicknameInfo(context);
        String newNicknameInfo = updateName(accountId, newNickname, nicknameInfo);
        // updateName returns "" for an empty id or nickname or for unparsable stored text. That
        // differs from the stored text and reaches the save, but the savers skip empty strings, so
        // the existing copies stay untouched.
        if(!newNicknameInfo.equals(nicknameInfo)) {
            saveFbNicknameInfo(context, newNicknameInfo);
        }
    }

    public static String getGoogleGamesNickname(Context context, String accountId) {
        String nicknameInfo = getGoogleGamesNicknameInfo(context);

        String nickname = "";
        if(!TextUtils.isEmpty(nicknameInfo)) {
            nickname = getName(accountId, nicknameInfo);
        }

        return nickname;
    }

    public static void updateGoogleGamesNickname(Context context, String accountId, String newNickname) {
        String nicknameInfo = getGoogleGamesNicknameInfo(context);
        String newNicknameInfo = updateName(accountId, newNickname, nicknameInfo);
        if(!newNicknameInfo.equals(nicknameInfo)) {
            saveGoogleGamesNicknameInfo(context, newNicknameInfo);
        }
    }

    /**
     * The app file takes precedence: when it is non-empty, its content overwrites the external
     * copy, whatever that copy held.
     */
    private static String getGoogleGamesNicknameInfo(Context context) {
        String nicknameInfo = getGoogleGamesNicknameInfoFromAppFile(context);
        if(!TextUtils.isEmpty(nicknameInfo)) {
            //sync between appFile and SDCard
            saveGoogleGamesNicknameInfoToExSdCard(context, nicknameInfo);
        } else {
            nicknameInfo = getGoogleGamesNicknameInfoFromExSdCard(context);
            if (!TextUtils.isEmpty(nicknameInfo)) {
                //sync between appFile and SDCard
                saveGoogleGamesNicknameInfoToAppFile(context, nicknameInfo);
            }
        }

        return nicknameInfo;
    }

    /**
     * Writes the app copy first, then the external one; the external write is dropped without
     * notice when permission is missing.
     */
    private static void saveGoogleGamesNicknameInfo(Context context, String nicknameInfo) {
        saveGoogleGamesNicknameInfoToAppFile(context, nicknameInfo);
        saveGoogleGamesNicknameInfoToExSdCard(context, nicknameInfo);
    }

    private static String getFbNicknameInfo(Context context) {
        String nicknameInfo = getFbNicknameInfoFromAppFile(context);
        if(!TextUtils.isEmpty(nicknameInfo)) {
            //sync between appFile and ExSdCard
            saveFbNicknameInfoToExSdCard(context, nicknameInfo);
        } else {
            nicknameInfo = getFbNicknameInfoFromExSdCard(context);
            if (!TextUtils.isEmpty(nicknameInfo)) {
                //sync between appFile and ExSdCard
                saveFbNicknameInfoToAppFile(context, nicknameInfo);
            }
        }

        return nicknameInfo;
    }

    private static void saveFbNicknameInfo(Context context, String nicknameInfo) {
        saveFbNicknameInfoToAppFile(context, nicknameInfo);
        saveFbNicknameInfoToExSdCard(context, nicknameInfo);
    }

    /**
     * Empty text is never written, which keeps a failed merge from blanking the stored JSON.
     */
    private static boolean saveGoogleGamesNicknameInfoToAppFile(Context context, String nicknameInfo) {
        if(!TextUtils.isEmpty(nicknameInfo)) {
            return AppFileHelper.saveContent(context, R2Constants.getGoogleGamesNicknameSaveName(), nicknameInfo);
        }

        return false;
    }

    /**
     * Returns false when permission is missing, the text is empty or the file write throws.
     */
    private static boolean saveGoogleGamesNicknameInfoToExSdCard(Context context, String nicknameInfo) {
        // check permission
        if(!R2PermissionUtil.isAccessExternalStoragePermissionGranted(context)) {
            return false;
        }

        if(!TextUtils.isEmpty(nicknameInfo)) {
            try {
                return FileHelper.saveStringToFile(context, nicknameInfo, R2Constants.getGoogleGamesNicknameSavePath(context));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    private static String getGoogleGamesNicknameInfoFromAppFile(Context context) {
        return AppFileHelper.getContent(context, R2Constants.getGoogleGamesNicknameSaveName());
    }

    /**
     * Null means either no permission or a failed read; the caller treats both as nothing stored.
     */
    private static String getGoogleGamesNicknameInfoFromExSdCard(Context context) {
        // check permission
        if(!R2PermissionUtil.isAccessExternalStoragePermissionGranted(context)) {
            return null;
        }

        String nicknameInfo = null;
        try {
            nicknameInfo = FileHelper.getStringFromFile(context, R2Constants.getGoogleGamesNicknameSavePath(context));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return nicknameInfo;
    }

    private static boolean saveFbNicknameInfoToAppFile(Context context, String nicknameInfo) {
        if(!TextUtils.isEmpty(nicknameInfo)) {
            return AppFileHelper.saveContent(context, R2Constants.getFbNicknameSaveName(), nicknameInfo);
        }

        return false;
    }

    private static boolean saveFbNicknameInfoToExSdCard(Context context, String nicknameInfo) {
        // check permission
        if(!R2PermissionUtil.isAccessExternalStoragePermissionGranted(context)) {
            return false;
        }

        if(!TextUtils.isEmpty(nicknameInfo)) {
            try {
                return FileHelper.saveStringToFile(context, nicknameInfo, R2Constants.getFbNicknameSavePath(context));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    private static String getFbNicknameInfoFromAppFile(Context context) {
        return AppFileHelper.getContent(context, R2Constants.getFbNicknameSaveName());
    }

    private static String getFbNicknameInfoFromExSdCard(Context context) {
        // check permission
        if(!R2PermissionUtil.isAccessExternalStoragePermissionGranted(context)) {
            return null;
        }

        String nicknameInfo = null;
        try {
            nicknameInfo = FileHelper.getStringFromFile(context, R2Constants.getFbNicknameSavePath(context));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return nicknameInfo;
    }

    /**
     * Treats accountId as a key of the stored JSON; {"a":"x"} with id a gives x, and with id b
     * gives "".
     */
    private static String getName(String accountId, String nicknameSavedInfo) {
        String nickname = "";
        if(TextUtils.isEmpty(accountId) || TextUtils.isEmpty(nicknameSavedInfo)) {
            return nickname;
        }

        try {
            JSONObject jsonObj = new JSONObject(nicknameSavedInfo);
            if(jsonObj.has(accountId)) {
                nickname = jsonObj.optString(accountId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return nickname;
    }

    /**
     * Adds or overwrites the entry for accountId and keeps every other account's entry. For
     * example, {"a":"x"} with b set to y gives {"a":"x","b":"y"}.
     */
    private static String updateName(String accountId, String newNickname, String nicknameSavedInfo) {
        String newNicknameInfo = "";
        // An empty id or nickname yields "" without parsing, so a nickname can never be cleared
        // through this path.
        if(TextUtils.isEmpty(accountId) || TextUtils.isEmpty(newNickname)) {
            return newNicknameInfo;
        }

        try {
            JSONObject jsonObj = null;
            if(TextUtils.isEmpty(nicknameSavedInfo)) {
                jsonObj = new JSONObject();
            } else {
                // Malformed saved text throws here and the method returns "", which leaves the
                // stored copies as they were.
                jsonObj = new JSONObject(nicknameSavedInfo);
            }
            jsonObj.put(accountId, newNickname);
            newNicknameInfo = jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return newNicknameInfo;
    }
}
