/*
 * Waits about two seconds, then asks the backup handler whether the backup tip should show and, if
 * so, posts message 53 to the main handler.
 */
package com.daldato.sync.ui;

import android.os.Message;

import com.daldato.sync.backup.BackupOperationHandler;

class SyncStateCheckThread extends Thread {
    final DXSyncUI ui;

    SyncStateCheckThread(DXSyncUI ui) {
        this.ui = ui;
    }

    @Override
    public void run() {
        super.run();
        try {
            sleep(2000);
        } catch (InterruptedException e) {
        }

        BackupOperationHandler handler = BackupOperationHandler.getInstance(ui, null);

        // On first use the first-backup state is marked done before arg1 -2 is posted, so later
        // runs go on to the day check instead.
        if (handler.isFirstBackup()) {
            handler.markFirstBackupDone();
            // show for first time use
            Message msg = new Message();
            msg.what = 53;
            msg.arg1 = -2;
            ui.mainHandler.sendMessage(msg);
            return;
        }

        int days = handler.getDaysSinceLastBackup();
        // Only more than 10 days posts a tip: 11 does, 10 does not.
        if (days > 10) {
            Message msg = new Message();
            msg.what = 53;
            msg.arg1 = days;
            ui.mainHandler.sendMessage(msg);
        }
    }
}
