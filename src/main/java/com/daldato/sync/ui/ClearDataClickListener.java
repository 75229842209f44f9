/*
 * Dialog button handler that cancels the app's notifications, empties the request queue and then
 * dismisses the dialog, in that order on each click.
 */
package com.daldato.sync.ui;

import android.content.DialogInterface;

import com.daldato.sync.worker.RequestQueue;
import com.daldato.sync.utils.NotificationUtil;

class ClearDataClickListener implements DialogInterface.OnClickListener {
    final DXSyncUI ui;

    ClearDataClickListener(DXSyncUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        NotificationUtil.cancelNotifications(ui);
        RequestQueue.getInstance(ui).clearAll();
        dialog.dismiss();
    }
}
