package com.daldato.sync.ui;

import android.os.Message;

/**
 * Reads the row type's last sync time off the UI thread and posts it to syncHandler.
 */
class LoadSizeTask implements Runnable {
    final SyncModeRow task;

    LoadSizeTask(SyncModeRow task) {
        this.task = task;
    }

    @Override
    public void run() {
        long localCount = task.ui.syncManager.getLastSyncTime(task.type);
        Message msg = new Message();
        // what carries the row type, and obj the time as a boxed Long.
        msg.what = task.type;
        msg.obj = localCount;
        task.ui.syncHandler.sendMessage(msg);
    }
}
