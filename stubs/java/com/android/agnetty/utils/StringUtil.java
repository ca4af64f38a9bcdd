/*
 * Stand-in for the agnetty library's StringUtil (the library is not served by any registry):
 * the members the app calls, written from its callers.
 */
package com.android.agnetty.utils;

public class StringUtil {

    /** True for null or "". */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /** True for null or a string of white space only. */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }
}
