/*
 * Posts a sync summary notification, or clears all of the app's notifications, in response to
 * start intents, doing the work on a private background thread. onCreate builds the looper and
 * handler before any onStartCommand call queues an intent as a message. NotificationHandler then
 * calls back into this service by action. Both callbacks end with stopSelf, except when the
 * summary has no counts to show, and onDestroy quits the looper.
 */
package com.daldato.sync.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.daldato.sync.R;
import com.daldato.sync.ui.DXSyncUI;

public class NotificationService extends Service {

    /**
     * Read by index: 0 is the contact count, 1 the SMS count and 2 the call-log count; index 3 is
     * not read in this service.
     */
    public static final String[] extraKeys = { "contact", "sms", "calllog",
            "rmDump" };

    private Looper looper;

    private NotificationHandler handler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // A background-priority HandlerThread keeps notification building off the main thread,
        // which is where onStartCommand runs.
        HandlerThread thread = new HandlerThread(
                "BackupNotificationService",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        looper = thread.getLooper();
        handler = new NotificationHandler(this, looper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start intent becomes one message, so intents are handled one at a time, in arrival
        // order.
        Message msg = Message.obtain();
        msg.obj = intent;
        handler.sendMessage(msg);

        // If the process is killed, the system restarts this service only when new start intents
        // are pending.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        looper.quit();
    }

    final void cancelAllNotifications(Intent intent) {
        NotificationManager notifications = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notifications.cancelAll();
        stopSelf();
    }

    final void showSyncCompleteNotification(Intent intent) {
        Bundle bundle = intent.getExtras();
        // A missing key yields -1, so a type counts as absent only when its key is missing; a
        // count of 0 still passes the check below.
        int contactCount = bundle.getInt(extraKeys[0], -1);
        int smsCount = bundle.getInt(extraKeys[1], -1);
        int callLogCount = bundle.getInt(extraKeys[2], -1);
        if (contactCount < 0 && smsCount < 0 && callLogCount < 0) {
            return;
        }

        StringBuilder stat = new StringBuilder();
        // Only positive counts become summary pieces, each ending with a comma. Example: contacts
        // 3, SMS 0, call logs 5 gives two pieces, and the last comma is removed below.
        if (contactCount > 0) {
            stat.append(String
                    .format(
                            "%d\u4e2a\u8054\u7cfb\u4eba,",
                            contactCount));
        }

        if (smsCount > 0) {
            stat
                    .append(String
                            .format(
                                    "%d\u6761\u77ed\u4fe1,",
                                    smsCount));
        }

        if (callLogCount > 0) {
            stat
                    .append(String
                            .format(
                                    "%d\u6761\u901a\u8bdd\u8bb0\u5f55,",
                                    callLogCount));
        }
        // Drop the trailing comma
        if (stat.length() > 0) {
            stat.deleteCharAt(stat.length() - 1);
        }

        String summary = String
                .format(
                        "\u672c\u6b21\u540c\u6b65\u5c06\u64cd\u4f5c%s\u653e\u5165\u56de\u6536\u7ad9",
                        stat.toString());

        Notification notification = new Notification(
                R.drawable.sync_icon_statusbar, "\u540c\u6b65\u5b8c\u6210\n" + summary, System
                        .currentTimeMillis());
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        Intent target = new Intent(this, DXSyncUI.class);
        target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A fixed request code with FLAG_UPDATE_CURRENT keeps a single pending intent that opens
        // DXSyncUI, updating it in place.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                R.string.app_name, target, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(this, getString(R.string.app_name),
                summary, pendingIntent);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The fixed id replaces any earlier summary instead of adding another notification.
        manager.notify(R.string.app_name, notification);

        stopSelf();
    }
}
