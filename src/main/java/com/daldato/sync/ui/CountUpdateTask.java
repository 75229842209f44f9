/*
 * Posts change counts for one row's type to the screen's finish handler, with what as the type and
 * arg1 as the count.
 */
package com.daldato.sync.ui;

import android.os.Message;

class CountUpdateTask implements Runnable {
    final SyncModeRow task;
    final boolean restoreContacts;
    final boolean restoreSms;

    CountUpdateTask(SyncModeRow task, boolean restoreContacts, boolean restoreSms) {
        this.task = task;
        this.restoreContacts = restoreContacts;
        this.restoreSms = restoreSms;
    }

    @Override
    public void run() {
        int firstCount = -1;
        if (restoreContacts && restoreSms) {
            firstCount = task.ui.syncManager.getChangeCount(task.type, false);
            Message msg = new Message();
            msg.what = task.type;
            msg.arg1 = firstCount;
            task.ui.finishHandler.sendMessage(msg);
        }

        int secondCount = task.ui.syncManager.getChangeCount(task.type, restoreContacts);
        // firstCount stays -1 unless both flags are set, so any count of 0 or more is posted; when
        // both are set and the counts match, for example 4 then 4, only one message goes out.
        if (firstCount != secondCount && secondCount > -1) {
            Message msg = new Message();
            msg.what = task.type;
            msg.arg1 = secondCount;
            task.ui.finishHandler.sendMessage(msg);
        }
    }
}
