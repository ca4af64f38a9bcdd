/*
 * Produces the base notification that the push service shows for each message. On Android 8 and
 * later it first makes sure the channel exists, then builds with the inherited status-bar icon and
 * applies the inherited flags and defaults.
 */
package push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.baidu.android.pushservice.PushNotificationBuilder;

/**
 * Builds the notification of an incoming push from the configured icon, flags and defaults; the
 * push service fills in title and text. From Android 8 it posts on the "push" channel.
 */
public class AppNotificationBuilder extends PushNotificationBuilder {

    static final String CHANNEL_ID = "push";

    @Override
    public Notification construct(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists does not fail, so this runs on every push
            // without checking first.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送消息", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(mStatusbarIcon)
                .build();
        // ORs in the configured flags, so any flags the builder already set are kept.
        notification.flags |= mNotificationFlags;
        // Set on the notification itself: NotificationCompat drops them when it posts on a channel.
        notification.defaults = mNotificationDefaults;
        return notification;
    }
}
