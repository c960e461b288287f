/*
 * Receives the broadcast fired by the alarm that Notifications.scheduleNotification sets, reads
 * the notification, tag and id from the intent extras and posts the notification through
 * NotificationManagerCompat. The static helpers each forward a single platform call and return its
 * result unchanged.
 */
package melratec.rusdk.runotifications;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import androidx.core.app.NotificationManagerCompat;

public class NotificationPublisher extends BroadcastReceiver
{
    public static StringBuilder appendString( StringBuilder string, String text )
    {
        return string.append(text);
    }

    public static StringBuilder appendText( StringBuilder string, String text )
    {
        return string.append(text);
    }

    public static StringBuilder appendInt( StringBuilder string, int i )
    {
        return string.append(i);
    }

    public static int getIntExtraValue( Intent i, String name, int defaultValue )
    {
        return i.getIntExtra(name, defaultValue);
    }

    public static Parcelable getParcelableExtraValue( Intent i, String name )
    {
        return i.getParcelableExtra(name);
    }

    public static String getStringExtraValue( Intent i, String name)
    {
        return i.getStringExtra(name);
    }

    public static void notifyCompat( NotificationManagerCompat notificationManagerCompat, String tag, int notificationID, Notification notification )
    {
        notificationManagerCompat.notify( tag, notificationID, notification );
    }

    public static String builderToString( StringBuilder stringBuilder )
    {
        return stringBuilder.toString();
    }

    /**
     * These key strings must match the ones used when the broadcast intent is built; the sender
     * reads them through these fields.
     */
    public static String NOTIFICATION_ID = "notification-id";
    public static String NOTIFICATION_TAG = "notification-tag";
    public static String NOTIFICATION = "notification";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        // A missing id defaults to Notifications.NOTIFICATION_ID, so posts still differ only by tag.
        int notificationID = intent.getIntExtra(NOTIFICATION_ID, Notifications.NOTIFICATION_ID);
        // Null when the extra is absent, in which case the notification is posted without a tag.
        String tag = intent.getStringExtra(NOTIFICATION_TAG);

        Notifications.DebugLogInternal("NotificationPublisher.onReceive, Tag: " + tag + ", ID: " + notificationID );

        // When the alarm goes off, post the notification.
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // A post with the same tag and id as one already showing replaces it, so repeated
        // schedules under one ref leave a single notification.
        notificationManager.notify(tag, notificationID, notification);
    }
}
