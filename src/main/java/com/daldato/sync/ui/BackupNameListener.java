/*
 * On the name dialog's confirm button, builds the backup note from the typed text plus "@" and the
 * device model. It then starts a save thread and closes the dialog.
 */
package com.daldato.sync.ui;

import android.content.DialogInterface;
import android.os.Build;

class BackupNameListener implements DialogInterface.OnClickListener {
    final BackupAndRestoreActivity activity;

    BackupNameListener(BackupAndRestoreActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.noteText = activity.noteEdit.getText().toString()
                + "@" + Build.MODEL;

        new SlotNoteSaveThread(this).start();

        dialog.dismiss();
    }
}
