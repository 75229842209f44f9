package com.daldato.sync.ui;

import android.os.Message;

/**
 * Reads the row type's local item count and posts it to rowHandler, with the type in what and the
 * count in arg1.
 */
class LoadLocalCountTask implements Runnable {
    final SyncModeRow row;

    LoadLocalCountTask(SyncModeRow row) {
        this.row = row;
    }

    @Override
    public void run() {
        int localCount = row.ui.syncManager.getLocalCount(row.type);
        Message msg = new Message();
        msg.what = row.type;
        msg.arg1 = localCount;
        row.ui.rowHandler.sendMessage(msg);
    }
}
