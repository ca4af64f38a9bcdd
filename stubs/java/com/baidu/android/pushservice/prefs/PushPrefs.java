/*
 * Stand-in for the Baidu push SDK's preferences: the encoded app registry string of PushAppManager,
 * kept in SharedPreferences.
 */
package com.baidu.android.pushservice.prefs;

import android.content.Context;

public class PushPrefs {

    public static String getAppInfos(Context context) {
        return context.getSharedPreferences("push_prefs", Context.MODE_PRIVATE).getString("app_infos", "");
    }

    public static void saveAppInfos(Context context, String appInfos) {
        context.getSharedPreferences("push_prefs", Context.MODE_PRIVATE).edit().putString("app_infos", appInfos).apply();
    }
}
