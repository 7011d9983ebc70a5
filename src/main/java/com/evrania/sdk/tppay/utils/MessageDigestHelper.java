package com.evrania.sdk.tppay.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MessageDigestHelper {
    private static final String HASH_TYPE_MD5 = "MD5";
    private static final String HASH_TYPE_SHA1 = "SHA1";

    private static final char HEX_CHARS[] = { '0', '1', '2', '3', '4', '5',
        '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    private static String toHexString(byte[] bytes) {
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        int len = bytes.length;
        StringBuilder stringBuilder = new StringBuilder(2 * len);
        for (int i = 0; i < len; i++) {
            byte v = bytes[i];
            stringBuilder.append(HEX_CHARS[(v & 0xf0) >>> 4]);
            stringBuilder.append(HEX_CHARS[(v & 0x0f)]);
        }

        return stringBuilder.toString();
    }

    public static boolean checkInputs(byte input[], int start, int len) {

        if (input == null || start < 0 || len <= 0
                || input.length <= 0 || start > input.length - 1
                || (start + len - 1) > input.length - 1) {
            return false;
        }
        return true;
    }

    private static byte[] DIGEST(byte[] input, int start, int len, String type) {
        byte[] result = null;
        if (!checkInputs(input, start, len)) {
            return result;
        }

        try {
            MessageDigest messageDigest = MessageDigest.getInstance(type);
            messageDigest.update(input, start, len);
            result = messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * do a md5 digest work
     * 
     * @param input
     * @param start
     * @param len
     * @return the byte array of MD5 digest result
     */
    public static byte[] MD5_DIGEST(byte[] input, int start, int len) {
        return DIGEST(input, start, len, HASH_TYPE_MD5);
    }

    /**
     * do a md5 result with a hex String result (16 byte length)
     * 
     * @param input
     * @param start
     * @param len
     * @return the hex String result
     */
    public static String MD5_DIGEST_HEX(byte[] input, int start, int len) {
        return toHexString(MD5_DIGEST(input, start, len));
    }

    /**
     * do a md5 result with a hex String result (16 byte length)
     * 
     * @param str
     * @return the hex String result
     */
    public static String MD5_DIGEST_HEX(String str) {
        if (str == null || "".equals(str)) {
            return null;
        }
        try {
            byte[] bytes = str.getBytes("utf-8");
            return MD5_DIGEST_HEX(bytes, 0, bytes.length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * do a sha1 digest work
     * 
     * @param input
     * @param start
     * @param len
     * @return the byte array of SHA1 digest result
     */
    public static byte[] SHA1_DIGEST(byte[] input, int start, int len) {
        return DIGEST(input, start, len, HASH_TYPE_SHA1);
    }

    /**
     * do a sha1 result with a hex String result (20 byte length)
     * 
     * @param input
     * @param start
     * @param len
     * @return the hex String result
     */
    public static String SHA1_DIGEST_HEX(byte[] input, int start, int len) {
        return toHexString(SHA1_DIGEST(input, start, len));
    }

    /**
     * do a sha1 result with a hex String result (20 byte length)
     * 
     * @param str
     * @return the hex String result
     */
    public static String SHA1_DIGEST_HEX(String str) {
        if (str == null || "".equals(str)) {
            return null;
        }
        try {
            byte[] bytes = str.getBytes("utf-8");
            return SHA1_DIGEST_HEX(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
