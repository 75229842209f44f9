/*
 * Posts and clears this app's status-bar notification.
 */
package com.daldato.sync.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.daldato.sync.R;

public class NotificationUtil {
    public final static void showNotification(Context context, String tickerText,
            String firstLineText, String secondLineText, Intent i2Launch) {

        // The app-name string id is both the PendingIntent request code and the notification id.
        // Each call therefore replaces the previous notification, and FLAG_UPDATE_CURRENT puts the
        // new intent's extras into the existing PendingIntent.
        final int rid = R.string.app_name;
        final PendingIntent pi = PendingIntent.getActivity(context, rid, i2Launch,
                PendingIntent.FLAG_UPDATE_CURRENT);
        final Notification notification = new Notification(R.drawable.sync_icon, tickerText,
                System.currentTimeMillis());
        notification.setLatestEventInfo(context, firstLineText, secondLineText, pi);
        // Auto-cancel removes the notification once the user taps it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(rid, notification);
    }

    public final static void cancelNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, not only the one posted above.
        manager.cancelAll();
    }

}
