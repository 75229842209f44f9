/*
 * Runs on the notification service's background looper and turns each queued start Intent into one
 * of two service calls, chosen by the Intent's action string; any other action is ignored.
 */
package com.daldato.sync.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class NotificationHandler extends Handler {

    final NotificationService service;

    public NotificationHandler(NotificationService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.obj always holds the start Intent, because NotificationService.onStartCommand puts
        // it there.
        Intent intent = (Intent) msg.obj;

        String action = intent.getAction();
        if ("com.daldato.sync.notification.delete".equals(action)) {
            service.showSyncCompleteNotification(intent);
        } else if ("com.daldato.sync.notification.clearAll".equals(action)) {
            service.cancelAllNotifications(intent);
        }
    }
}
