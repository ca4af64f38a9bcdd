/*
 * Reads and writes single settings in the private "app" preferences file, each under its own key:
 * privacy consent, whether to remember the login phone and its value, the saved user, and the
 * no-disturb setting. Writes use apply, so they return at once and reach disk in the background,
 * while reads in the same process already see them.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 偏好设置. The saved user is one value: a JSON array whose first element is the user, "" when
 * nobody is logged in.
 */
public class PreferenceUtil {
    private static final String KEY_PRIVACY_AGREED = "privacy_agreed";
    private static final String KEY_REMEMBER_PHONE = "remember_phone";
    private static final String KEY_LOGIN_PHONE = "login_phone";
    private static final String KEY_USER = "user";
    private static final String KEY_NO_DISTURB = "no_disturb";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    public static boolean isPrivacyAgreed(Context context) {
        // Stays false until setPrivacyAgreed runs; nothing here clears it.
        return prefs(context).getBoolean(KEY_PRIVACY_AGREED, false);
    }

    public static void setPrivacyAgreed(Context context) {
        prefs(context).edit().putBoolean(KEY_PRIVACY_AGREED, true).apply();
    }

    public static boolean isRememberPhone(Context context) {
        return prefs(context).getBoolean(KEY_REMEMBER_PHONE, false);
    }

    public static void setRememberPhone(Context context, boolean remember) {
        prefs(context).edit().putBoolean(KEY_REMEMBER_PHONE, remember).apply();
    }

    public static String getLoginPhone(Context context) {
        return prefs(context).getString(KEY_LOGIN_PHONE, "");
    }

    public static void setLoginPhone(Context context, String phone) {
        prefs(context).edit().putString(KEY_LOGIN_PHONE, phone).apply();
    }

    public static String getSavedUser(Context context) {
        // Defaults to the empty string, the logged-out value.
        return prefs(context).getString(KEY_USER, "");
    }

    /**
     * Stores the text as given; callers pass the JSON array form.
     */
    public static void saveUser(Context context, String users) {
        prefs(context).edit().putString(KEY_USER, users).apply();
    }

    /** "0|1,HH:mm,HH:mm" */
    public static String getNoDisturb(Context context) {
        // Returns empty when never saved, which is none of the forms above, so readers must handle
        // it.
        return prefs(context).getString(KEY_NO_DISTURB, "");
    }

    public static void saveNoDisturb(Context context, String value) {
        prefs(context).edit().putString(KEY_NO_DISTURB, value).apply();
    }
}
