/*
 * Checks that a string is non-null and not only whitespace.
 */
package com.obvizo.v2.core.common.utils;

public class Utils {
    public static boolean isStringValid(String text) {
        return text != null && !text.trim().isEmpty();
    }
}
