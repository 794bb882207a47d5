package com.samsung.dockingaudio_tab.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.samsung.dockingaudio_tab.R;
import com.samsung.dockingaudio_tab.activities.HomeActivity;

/**
 * Helper class to handle notifications.
 */
public class NotificationHelper {

    /**
     * Tag and id together name the single notification. sendNotification replaces it and
     * removeNotification cancels it, so both must use the same pair.
     */
    private static final String NOTIFICATION_TAG = "AuDock";
    private static final int NOTIFICATION_ID = 777;

    /**
     * Method to launch a notification.
     *
     * @param context           The context
     * @param deviceName        Name of the connected device
     */
    public static void sendNotification(Context context, String deviceName) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        int icon = R.drawable.indicator_icon_dockingaudio;
        // msg_connected_to is a format string that takes the device name as its only argument.
        String strConnectedTo = context.getResources().getString(R.string.msg_connected_to);
        CharSequence text = String.format(strConnectedTo, deviceName);
        CharSequence contentTitle = context.getResources().getString(
                R.string.app_name);
        // With FLAG_ONGOING_EVENT the user cannot swipe the notification away, so
        // removeNotification is how it is cleared.
        // Tapping opens HomeActivity. Request code 0 with no flags means repeated calls share one
        // PendingIntent.
        Intent notificationIntent = new Intent(context, HomeActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(
                context, 0, notificationIntent, 0);
        Notification notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(text)
                .setContentTitle(contentTitle).setContentText(text).setContentIntent(contentIntent).getNotification();
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notificationManager.notify(NOTIFICATION_TAG, NOTIFICATION_ID, notification);
    }

    /**
     * Cancels the notification posted by sendNotification. Nothing happens if none is showing.
     */
    public static void removeNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_TAG, NOTIFICATION_ID);
    }
}
