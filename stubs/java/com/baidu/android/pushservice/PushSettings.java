/*
 * Stand-in for the Baidu push SDK's settings (the SDK is not served by any registry). This stand-in
 * logs nothing, so debug mode changes nothing.
 */
package com.baidu.android.pushservice;

public class PushSettings {

    public static void enableDebugMode(boolean debug) {
    }
}
