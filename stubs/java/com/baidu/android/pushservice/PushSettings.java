/*
 * Stand-in for the Baidu push SDK's settings (the SDK is not served by any registry). Debug mode makes
 * the stand-in PushManager log each result it delivers.
 */
package com.baidu.android.pushservice;

public class PushSettings {

    static boolean debugMode;

    public static void enableDebugMode(boolean debug) {
        debugMode = debug;
    }
}
