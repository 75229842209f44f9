package com.daldato.sync.ui;

import android.os.Message;

import com.daldato.sync.R;
import com.daldato.sync.backup.SyncException;
import com.daldato.sync.model.backup.BackupEntry;

/**
 * Loads the backup list in the background, sorts it newest first and tells the handler the
 * outcome.
 */
class BackupListLoadThread extends Thread {
    final BackupAndRestoreActivity activity;

    BackupListLoadThread(BackupAndRestoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        super.run();
        try {
            activity.backups = activity.backupManager.listBackups();
        } catch (SyncException e) {
            Message message = new Message();
            message.what = 12;
            message.arg1 = R.string.backup_dlg_list_failed_message;
            activity.handler.sendMessage(message);
            return;
        }
        // Null or empty results send message 9. The handler, on the UI thread, refills the
        // adapters' list: a change made from this thread breaks the ListView's layout.
        if (activity.backups == null || activity.backups.length < 1) {
            activity.handler.sendEmptyMessage(9);
        } else {
            // sort by creation time, newest first
            int index = 0;
            BackupEntry swapEntry = new BackupEntry();
            long maxTime = 0;
            // Selection sort: each pass swaps the newest remaining entry into position i.
            for (int i = 0; i < activity.backups.length; i++) {
                // Only times above 0 can be picked, so a pass whose entries all have createdTime 0
                // or less leaves entry i in place.
                maxTime = 0;
                index = i;
                for (int j = i; j < activity.backups.length; j++) {
                    if (activity.backups[j].createTime > maxTime) {
                        maxTime = activity.backups[j].createTime;
                        index = j;
                    }
                }

                swapEntry = activity.backups[i];
                activity.backups[i] = activity.backups[index];
                activity.backups[index] = swapEntry;
            }
            // Message 10 means the list was rebuilt in sorted order.
            activity.handler.sendEmptyMessage(10);
        }
    }
}
