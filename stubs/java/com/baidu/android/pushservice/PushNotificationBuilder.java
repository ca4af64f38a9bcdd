/*
 * Stand-in for the Baidu push SDK's notification builder: it keeps the status-bar icon, flags and
 * defaults, and a subclass builds the Notification from them.
 */
package com.baidu.android.pushservice;

import android.app.Notification;
import android.content.Context;

import java.io.Serializable;

public abstract class PushNotificationBuilder implements Serializable {

    protected int mStatusbarIcon;
    protected int mNotificationFlags;
    protected int mNotificationDefaults;

    public void setStatusbarIcon(int icon) {
        mStatusbarIcon = icon;
    }

    public void setNotificationFlags(int flags) {
        mNotificationFlags = flags;
    }

    public void setNotificationDefaults(int defaults) {
        mNotificationDefaults = defaults;
    }

    public abstract Notification construct(Context context);
}
