/*
 * Stand-in for the Baidu push SDK's string coding: Base64 of UTF-8. decode gives "" for input that is
 * not Base64, because PushAppManager calls it unguarded.
 */
package com.baidu.android.pushservice.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Utility {

    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String text) {
        try {
            return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
