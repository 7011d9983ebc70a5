/*
 * Null-safe emptiness tests for strings; a string of only spaces counts as not empty.
 */
package com.evrania.sdk.common.utils;

public class R2Checker {

    public static boolean isStringNotNullAndEmpty(String str) {
        return str != null && str.length() > 0;
    }

    public static boolean isStringNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
