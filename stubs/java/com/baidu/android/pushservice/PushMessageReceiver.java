/*
 * Stand-in for the Baidu push SDK's receiver base (the SDK is not served by any registry). It turns the
 * stand-in PushManager's ACTION_RECEIVE broadcasts into the bind, unbind, tag and notification callbacks;
 * after a notification's click it opens the app at its launcher activity.
 */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String method = intent.getStringExtra(PushManager.EXTRA_METHOD);
        int errorCode = intent.getIntExtra(PushManager.EXTRA_ERROR_CODE, 0);
        String requestId = intent.getStringExtra(PushManager.EXTRA_REQUEST_ID);
        // Only bind, unbind, tag listing and the two notification methods reach a callback here,
        // and any other method value is dropped. This stub never calls onSetTags, onDelTags or
        // onMessage, unlike the Baidu SDK, which calls them after tag changes and for pass-through
        // messages.
        if (PushManager.METHOD_BIND.equals(method)) {
            onBind(context, errorCode, intent.getStringExtra(PushManager.EXTRA_APP_ID),
                    intent.getStringExtra(PushManager.EXTRA_USER_ID), intent.getStringExtra(PushManager.EXTRA_CHANNEL_ID), requestId);
        } else if (PushManager.METHOD_UNBIND.equals(method)) {
            onUnbind(context, errorCode, requestId);
        } else if (PushManager.METHOD_LIST_TAGS.equals(method)) {
            onListTags(context, errorCode, intent.getStringArrayListExtra(PushManager.EXTRA_TAGS), requestId);
        } else if (PushManager.METHOD_NOTIFICATION_ARRIVED.equals(method)) {
            onNotificationArrived(context, intent.getStringExtra(PushManager.EXTRA_TITLE),
                    intent.getStringExtra(PushManager.EXTRA_DESCRIPTION), intent.getStringExtra(PushManager.EXTRA_CUSTOM_CONTENT));
        } else if (PushManager.METHOD_NOTIFICATION_CLICKED.equals(method)) {
            onNotificationClicked(context, intent.getStringExtra(PushManager.EXTRA_TITLE),
                    intent.getStringExtra(PushManager.EXTRA_DESCRIPTION), intent.getStringExtra(PushManager.EXTRA_CUSTOM_CONTENT));
            context.startActivity(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public abstract void onBind(Context context, int errorCode, String appId, String userId, String channelId, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString, int messageId, int messageType);

    public abstract void onNotificationArrived(Context context, String title, String description, String customContent);

    public abstract void onNotificationClicked(Context context, String title, String description, String customContent);
}
