/*
 * Saves a backup note off the UI thread. It calls backupManager.confirmBackup with the activity's
 * backupId and noteText and, only on a positive result, sends message 8 carrying slotid and note
 * to the activity's handler.
 */
package com.daldato.sync.ui;

import android.os.Bundle;
import android.os.Message;

class SlotNoteSaveThread extends Thread {

    final BackupNameListener host;

    SlotNoteSaveThread(BackupNameListener pHost) {
        super();
        host = pHost;
    }

    public void run() {
        super.run();
        if (host.activity.backupManager.confirmBackup(host.activity.backupId, host.activity.noteText) > 0) {
            Message message = new Message();
            Bundle content = new Bundle();
            content.putInt("slotid", host.activity.backupId);
            content.putString("note", host.activity.noteText);
            message.what = 8;
            message.setData(content);
            host.activity.handler.sendMessage(message);
        }
    }
}
