/*
 * Filters a password down to visible ASCII; null gives "", so callers never get null back.
 */
package com.norvotro.util;

public class TextUtil {

    /**
     * Keeps only printable ASCII other than the space (letters, digits, punctuation), so
     * "ab c中1" gives "abc1".
     */
    public static String cleanPassword(String password) {
        if (password == null) {
            return "";
        }
        return password.replaceAll("[^\\x21-\\x7E]", "");
    }
}
