/*
 * Stand-in for the Baidu push SDK's PushManager (the SDK is not served by any registry). There is no
 * push server: startWork binds at once with a user id and channel id made once per install, the
 * enabled state is kept in SharedPreferences, and each result goes to the app's PushMessageReceiver as
 * an ACTION_RECEIVE broadcast limited to the app's package (the receiver is declared in the manifest
 * with that action). notifyArrival stands for the push service receiving a notification for the app: it
 * shows it, built by the default notification builder (silently within the no-disturb period), and
 * tells the receiver; tapping it sends the receiver the click, and the receiver base then opens the app
 * at its launcher activity. Only tests call notifyArrival, to observe the push job.
 */
package com.baidu.android.pushservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

public class PushManager {

    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";

    static final String EXTRA_METHOD = "method";
    static final String EXTRA_ERROR_CODE = "error_code";
    static final String EXTRA_REQUEST_ID = "request_id";
    static final String EXTRA_APP_ID = "app_id";
    static final String EXTRA_USER_ID = "user_id";
    static final String EXTRA_CHANNEL_ID = "channel_id";
    static final String EXTRA_TAGS = "tags";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_DESCRIPTION = "description";
    static final String EXTRA_CUSTOM_CONTENT = "custom_content";

    static final String METHOD_BIND = "bind";
    static final String METHOD_UNBIND = "unbind";
    static final String METHOD_LIST_TAGS = "list_tags";
    static final String METHOD_NOTIFICATION_ARRIVED = "notification_arrived";
    static final String METHOD_NOTIFICATION_CLICKED = "notification_clicked";

    /** Bind without an api key, or a tag request while not bound. */
    static final int ERROR_NOT_BOUND = 10001;

    private static PushNotificationBuilder defaultNotificationBuilder;
    private static int notificationId;

    /**
     * loginType 0 is the api-key login, the only one this stand-in knows.
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        SharedPreferences prefs = prefs(context);
        String userId = prefs.getString(EXTRA_USER_ID, UUID.randomUUID().toString().replace("-", ""));
        String channelId = prefs.getString(EXTRA_CHANNEL_ID, String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits())));
        boolean bound = !TextUtils.isEmpty(apiKey);
        prefs.edit().putBoolean("enabled", bound).putString(EXTRA_USER_ID, userId).putString(EXTRA_CHANNEL_ID, channelId).apply();
        deliver(context, result(METHOD_BIND, bound ? 0 : ERROR_NOT_BOUND)
                .putExtra(EXTRA_APP_ID, apiKey)
                .putExtra(EXTRA_USER_ID, userId)
                .putExtra(EXTRA_CHANNEL_ID, channelId));
    }

    public static void stopWork(Context context) {
        prefs(context).edit().putBoolean("enabled", false).apply();
        deliver(context, result(METHOD_UNBIND, 0));
    }

    public static boolean isPushEnabled(Context context) {
        return prefs(context).getBoolean("enabled", false);
    }

    /**
     * Nothing sets tags here, so a bound app always gets an empty list.
     */
    public static void listTags(Context context) {
        deliver(context, result(METHOD_LIST_TAGS, isPushEnabled(context) ? 0 : ERROR_NOT_BOUND)
                .putStringArrayListExtra(EXTRA_TAGS, new ArrayList<String>()));
    }

    /**
     * Builds the notifications notifyArrival shows.
     */
    public static void setDefaultNotificationBuilder(Context context, PushNotificationBuilder builder) {
        defaultNotificationBuilder = builder;
    }

    /**
     * Notifications arriving from the start to the end time (e.g. 23:00 to 07:00, past midnight) are
     * shown without sound, vibration or light; all zeros is no period.
     */
    public static void setNoDisturbMode(Context context, int startHour, int startMinute, int endHour, int endMinute) {
        prefs(context).edit().putInt("no_disturb_start", startHour * 60 + startMinute)
                .putInt("no_disturb_end", endHour * 60 + endMinute).apply();
    }

    private static boolean inNoDisturbPeriod(Context context) {
        int start = prefs(context).getInt("no_disturb_start", 0);
        int end = prefs(context).getInt("no_disturb_end", 0);
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        return start <= end ? start <= minute && minute < end : minute >= start || minute < end;
    }

    /**
     * A notification pushed to this app; nothing arrives while push is not bound.
     */
    public static void notifyArrival(Context context, String title, String description, String customContent) {
        if (!isPushEnabled(context)) {
            return;
        }
        if (defaultNotificationBuilder != null) {
            Notification notification = defaultNotificationBuilder.construct(context);
            notification.extras.putString(Notification.EXTRA_TITLE, title);
            notification.extras.putString(Notification.EXTRA_TEXT, description);
            if (inNoDisturbPeriod(context)) {
                notification.defaults = 0;
            }
            int id = ++notificationId;
            notification.contentIntent = PendingIntent.getBroadcast(context, id,
                    notification(METHOD_NOTIFICATION_CLICKED, title, description, customContent).setPackage(context.getPackageName()),
                    PendingIntent.FLAG_IMMUTABLE);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
        }
        deliver(context, notification(METHOD_NOTIFICATION_ARRIVED, title, description, customContent));
    }

    private static Intent notification(String method, String title, String description, String customContent) {
        return result(method, 0)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_DESCRIPTION, description)
                .putExtra(EXTRA_CUSTOM_CONTENT, customContent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("push_service", Context.MODE_PRIVATE);
    }

    private static Intent result(String method, int errorCode) {
        return new Intent(ACTION_RECEIVE)
                .putExtra(EXTRA_METHOD, method)
                .putExtra(EXTRA_ERROR_CODE, errorCode)
                .putExtra(EXTRA_REQUEST_ID, UUID.randomUUID().toString());
    }

    private static void deliver(Context context, Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }
}
