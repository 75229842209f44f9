/*
 * Confirms a backup slot with its note off the UI thread.
 */
package com.daldato.sync.ui;

import android.os.Bundle;
import android.os.Message;

class NoteUploadThread extends Thread {
    final String note;
    final NoteDialogListener owner;

    NoteUploadThread(NoteDialogListener listener, String note) {
        this.owner = listener;
        this.note = note;
    }

    @Override
    public void run() {
        super.run();
        int rc = owner.owner.activity.backupManager.confirmBackup(owner.slotId, note);
        // Only a positive result is reported: message 8 carries the slot id under "slotid" and the
        // note under "note". A result of 0 or less sends nothing.
        if (rc > 0) {
            Message message = new Message();
            Bundle data = new Bundle();
            data.putInt("slotid", owner.slotId);
            data.putString("note", note);
            message.what = 8;
            message.setData(data);
            owner.owner.activity.handler.sendMessage(message);
        }

    }
}
