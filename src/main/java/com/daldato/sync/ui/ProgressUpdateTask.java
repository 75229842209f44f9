package com.daldato.sync.ui;

import android.os.Message;

/**
 * Reads the row type's local item count and posts it to rowHandler, with the type in what and the
 * count in arg1.
 */
class ProgressUpdateTask implements Runnable {
    final SyncModeRow task;

    ProgressUpdateTask(SyncModeRow task) {
        this.task = task;
    }

    @Override
    public void run() {
        int localCount = task.ui.syncManager.getLocalCount(task.type);
        Message msg = new Message();
        msg.what = task.type;
        msg.arg1 = localCount;
        task.ui.rowHandler.sendMessage(msg);
    }
}
