/*
 * Reads, writes and deletes UTF-8 text files at absolute paths. Each method first rejects an empty
 * path, catches every Throwable and logs it through R2Logger. The read and write methods close
 * their streams in finally through IOUtil. None of the three methods uses its context argument.
 */
package com.evrania.sdk.common.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Files at absolute paths (the external copies), the twin of AppFileHelper. No method throws: a
 * missing permission or file gives null or false.
 */
public class FileHelper {

    /**
     * Returns the exact content, or null when the file is missing or unreadable.
     */
    public static String getStringFromFile(Context context, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        String content = null;
        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;
        try {
            File file = new File(filePath);
            // A directory or a missing path is not a file, so both give null before any stream is
            // opened.
            if (!file.isFile()) {
                return null;
            }
            fis = new FileInputStream(file);
            baos = new ByteArrayOutputStream();
            // The file is read in 2048-byte chunks until read returns -1, so an empty file gives
            // "".
            byte[] buffer = new byte[2048];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            // The bytes are decoded only after the whole file is read, so a multi-byte character
            // split across two chunks stays intact.
            content = new String(baos.toByteArray(), "utf-8");
        } catch (Throwable e) {
            R2Logger.e("cannot read " + filePath + ": " + e);
            content = null;
        } finally {
            IOUtil.closeStream(fis);
            IOUtil.closeStream(baos);
        }
        return content;
    }

    /**
     * Creates the parent folders and replaces the file's content.
     */
    public static boolean saveStringToFile(Context context, String content, String filePath) {
        // A null content is refused, but an empty string writes an empty file.
        if (TextUtils.isEmpty(filePath) || content == null) {
            return false;
        }
        FileOutputStream fos = null;
        try {
            File file = new File(filePath);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                // The result of mkdirs is not checked; if it fails, the FileOutputStream below
                // throws and the method returns false.
                parent.mkdirs();
            }
            // The false argument opens the file in overwrite mode, so the old content is
            // truncated.
            fos = new FileOutputStream(file, false);
            fos.write(content.getBytes("utf-8"));
            fos.flush();
            return true;
        } catch (Throwable e) {
            R2Logger.e("cannot write " + filePath + ": " + e);
            return false;
        } finally {
            IOUtil.closeStream(fos);
        }
    }

    public static boolean deleteFileIfExists(Context context, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        try {
            File file = new File(filePath);
            // A missing file counts as deleted, so true means the file is absent afterwards.
            return !file.exists() || file.delete();
        } catch (Throwable e) {
            R2Logger.e("cannot delete " + filePath + ": " + e);
            return false;
        }
    }
}
