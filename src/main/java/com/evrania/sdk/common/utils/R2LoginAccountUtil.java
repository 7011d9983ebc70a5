/*
 * Persists the last logged-in account text in two copies, an app-private file and an external
 * storage file, after passing it through LocalDataProtection.encrypt_base64. Reading tries the app
 * file, then the external file, decoding with decrypt_base64. Any non-empty result is saved back
 * to both copies, so a value found in one place is restored to the other. Exceptions are swallowed
 * and end as an empty result, never thrown to callers.
 */
package com.evrania.sdk.common.utils;

import android.content.Context;

import com.evrania.sdk.config.R2Constants;
import com.evrania.sdk.sec.LocalDataProtection;

public class R2LoginAccountUtil {
    /**
     * save or update the last login account
     * @param context
     * @param accountWithPasswordInJsonFormat account in json format,
     *                       encrypted before it is saved in the local files
     */
    public static void saveOrUpdateLastLoginAccount(Context context, String accountWithPasswordInJsonFormat) {
        // A null context or empty account text returns without touching either copy.
        if(context == null) {
            return;
        }

        if(R2Checker.isStringNullOrEmpty(accountWithPasswordInJsonFormat)) {
            return;
        }

        // One catch covers encryption and both writes, so an exception in the app-file write also
        // skips the external write.
        try {
            // encrypt account before saving it to the file
            String encryptedAccount = encryptAccountWithPasswordInJson(accountWithPasswordInJsonFormat);

            // save to app file
            if(saveLastLoginAccountToAppFile(context, encryptedAccount)) {
                // A false from the app-file save does not stop the external save; the two results
                // are only logged.
                R2Logger.i("login account is saved in the app file");
            }

            // save to file at SD card
            if(saveLastLoginAccountToExSdCard(context, encryptedAccount)) {
                R2Logger.i("login account is saved in the built-in sdcard file");
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * encrypt the account before saving it to the file
     * @param accountWithPasswordInJson account in json format
     */
    private static String encryptAccountWithPasswordInJson(String accountWithPasswordInJson) {
        if(accountWithPasswordInJson == null || "".equals(accountWithPasswordInJson)) {
            return null;
        }

        return new LocalDataProtection().encrypt_base64(accountWithPasswordInJson);
    }

    private static boolean saveLastLoginAccountToAppFile(Context context, String accountWithPasswordInJsonFormat) {
        String fileName = R2Constants.getLastLoginAccountSaveName();
        return AppFileHelper.saveContent(context, fileName, accountWithPasswordInJsonFormat);
    }

    /**
     * Without the storage permission, the external copy is skipped and false is returned.
     */
    private static boolean saveLastLoginAccountToExSdCard(Context context, String accountWithPasswordInJsonFormat) {
        // check permission
        if(!R2PermissionUtil.isAccessExternalStoragePermissionGranted(context)) {
            return false;
        }

        String fileFullName = R2Constants.getLastLoginAccountSavePath(context);
        return FileHelper.saveStringToFile(context, accountWithPasswordInJsonFormat, fileFullName);
    }

    /**
     * Returns the decoded account text. It gives "" after an exception, and null or "" when
     * neither copy yields text.
     */
    public static String getLastLoginAccount(Context context) {
        String accountWithPasswordInJsonFormatDecrypted = "";
        try {

            // try to get from App file
            String accountWithPasswordInJsonFormat = getLastLoginAccountFromAppFile(context);
            if(accountWithPasswordInJsonFormat != null && !"".equals(accountWithPasswordInJsonFormat)) {
                accountWithPasswordInJsonFormatDecrypted = accountWithPasswordInJsonFormat;
                R2Logger.i("find last login account in the app file");
            } else {
                R2Logger.i("cannot find last login account in the app file");
                accountWithPasswordInJsonFormat = getLastLoginAccountFromExSdCard(context);
                // The external result is taken as is, including null from a missing permission,
                // which is why the final check guards against null.
                accountWithPasswordInJsonFormatDecrypted = accountWithPasswordInJsonFormat;
                if(accountWithPasswordInJsonFormat != null && !"".equals(accountWithPasswordInJsonFormat)) {
                    R2Logger.i("find last login account in the built-in sdcard file");
                } else {
                    R2Logger.i("cannot find last login account in the built-in sdcard file");
                }
            }
        } catch (Exception e) {
            accountWithPasswordInJsonFormatDecrypted = "";
        }

        // Re-saving encrypts the plaintext again and rewrites both copies, so each successful read
        // repairs a missing copy at the cost of two file writes.
        if(accountWithPasswordInJsonFormatDecrypted != null && !"".equals(accountWithPasswordInJsonFormatDecrypted)) {
            saveOrUpdateLastLoginAccount(context, accountWithPasswordInJsonFormatDecrypted);
        }

        return accountWithPasswordInJsonFormatDecrypted;
    }

    private static String getLastLoginAccountFromAppFile(Context context) {
        String fileName = R2Constants.getLastLoginAccountSaveName();
        String ret = AppFileHelper.getContent(context, fileName);

        return decryptLastLoginAccount(ret);
    }

    /**
     * Returns null without permission; an empty or null file read is returned undecoded, and an
     * exception leaves whatever was read before it.
     */
    private static String getLastLoginAccountFromExSdCard(Context context) {
        // check permission
        if(!R2PermissionUtil.isAccessExternalStoragePermissionGranted(context)) {
            return null;
        }

        String accountWithPasswordInJsonFormat = null;
        try {
            String fileFullName = R2Constants.getLastLoginAccountSavePath(context);
            accountWithPasswordInJsonFormat = FileHelper.getStringFromFile(context, fileFullName);
            if(accountWithPasswordInJsonFormat != null && !"".equals(accountWithPasswordInJsonFormat)) {
                accountWithPasswordInJsonFormat = decryptLastLoginAccount(accountWithPasswordInJsonFormat);
            }
        } catch (Exception e) {
            // do nothing
        }

        return accountWithPasswordInJsonFormat;
    }

    /**
     * Empty input short-circuits to null, so decrypt_base64 is never called on nothing.
     */
    private static String decryptLastLoginAccount(String encryptedLastLoginAccountInJson) {
        if(encryptedLastLoginAccountInJson == null || "".equals(encryptedLastLoginAccountInJson)) {
            return null;
        }

        return new LocalDataProtection().decrypt_base64(encryptedLastLoginAccountInJson);
    }
}
