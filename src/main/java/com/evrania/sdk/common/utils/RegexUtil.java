/*
 * Checks e-mail and password text against fixed patterns, and null never matches.
 */
package com.evrania.sdk.common.utils;

import java.util.regex.Pattern;

public class RegexUtil {
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /**
     * 6 to 20 letters, digits or ASCII punctuation.
     */
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]{6,20}$");

    public static boolean validEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static boolean validPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }
}
