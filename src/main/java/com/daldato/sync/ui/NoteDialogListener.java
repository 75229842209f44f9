/*
 * On confirm, builds a note from the entered text plus "@" and the device model. It passes the
 * note and this listener's slot id to an upload thread, then closes the dialog.
 */
package com.daldato.sync.ui;

import android.content.DialogInterface;
import android.os.Build;

class NoteDialogListener implements DialogInterface.OnClickListener {
    final BackupHandler owner;

    final int slotId;

    NoteDialogListener(BackupHandler dialog, int slotId) {
        this.owner = dialog;
        this.slotId = slotId;
    }

    public void onClick(DialogInterface dialog, int which) {
        String note = owner.activity.noteEdit.getText().toString()
                + "@" + Build.MODEL;
        new NoteUploadThread(this, note).start();

        dialog.dismiss();
    }
}
