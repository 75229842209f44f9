/*
 * On confirm, cancels the app's notifications, then empties the request queue instance for this
 * UI, and finally closes the dialog.
 */
package com.daldato.sync.ui;

import android.content.DialogInterface;

import com.daldato.sync.utils.NotificationUtil;
import com.daldato.sync.worker.RequestQueue;

class ClearDataListener implements DialogInterface.OnClickListener {
    final UiMessageHandler owner;

    ClearDataListener(UiMessageHandler handler) {
        this.owner = handler;
    }

    public void onClick(DialogInterface dialog, int which) {
        NotificationUtil.cancelNotifications(owner.ui);
        RequestQueue.getInstance(owner.ui).clearAll();
        dialog.dismiss();
    }
}
