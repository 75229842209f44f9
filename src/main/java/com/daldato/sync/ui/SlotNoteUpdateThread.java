/*
 * Does the same work as SlotNoteSaveThread, reached through a DefaultNameCancelListener.
 * confirmBackup stores noteText for backupId, and a positive result posts message 8 with slotid
 * and note. Both values are read when run executes, not when the thread is built.
 */
package com.daldato.sync.ui;

import android.os.Bundle;
import android.os.Message;

class SlotNoteUpdateThread extends Thread {

    final DefaultNameCancelListener host;

    SlotNoteUpdateThread(DefaultNameCancelListener pHost) {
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
