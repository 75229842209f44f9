package com.daldato.sync.ui;

import android.os.Message;

/**
 * Reads the row type's last sync time off the UI thread and posts it to syncHandler.
 */
class LoadSyncTimeTask implements Runnable {
    final SyncModeRow row;

    LoadSyncTimeTask(SyncModeRow row) {
        this.row = row;
    }

    @Override
    public void run() {
        long lastSyncTime = row.ui.syncManager.getLastSyncTime(row.type);
        Message msg = new Message();
        // what carries the row type, and obj the time as a boxed Long.
        msg.what = row.type;
        msg.obj = lastSyncTime;
        row.ui.syncHandler.sendMessage(msg);
    }
}
