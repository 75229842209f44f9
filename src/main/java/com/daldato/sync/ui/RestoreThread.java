/*
 * Worker thread that fetches backup info for one slot and data type into a three-element count
 * array. It then posts message 101 to the activity handler, with the result code in arg1, the slot
 * id in arg2 and the array in obj.
 */
package com.daldato.sync.ui;

import android.os.Message;

class RestoreThread extends Thread {
    final BackupAndRestoreActivity activity;
    final int slotId;
    final int dataType;
    final boolean showDialog;
    final boolean finishAfter;
    final boolean forceRetry;

    RestoreThread(BackupAndRestoreActivity activity, int slotId, int dataType, boolean showDialog, boolean finishAfter,
            boolean forceRetry) {
        super();
        this.activity = activity;
        this.slotId = slotId;
        this.dataType = dataType;
        this.showDialog = showDialog;
        this.finishAfter = finishAfter;
        this.forceRetry = forceRetry;
    }

    @Override
    public void run() {
        try {
            int[] diffCount = new int[3];
            int ret = activity.backupManager.fetchBackupInfo(slotId, dataType, diffCount);
            Message message = new Message();
            message.what = 101;
            message.arg1 = ret;
            message.arg2 = slotId;
            message.obj = diffCount;
            activity.handler.sendMessage(message);
        } catch (Exception e) {
            // An exception means no message is sent. The three flags are used only here, and are
            // passed on to disableSyncTypes.
            activity.disableSyncTypes(showDialog, finishAfter, forceRetry);
        }
    }
}
