/*
 * When the name dialog is cancelled, the note is set to just "@" plus the device model. A save
 * thread is then started before the dialog is dismissed.
 */
package com.daldato.sync.ui;

import android.content.DialogInterface;
import android.os.Build;

class DefaultNameCancelListener implements DialogInterface.OnCancelListener {
    final BackupAndRestoreActivity activity;

    DefaultNameCancelListener(BackupAndRestoreActivity activity) {
        this.activity = activity;
    }

    public void onCancel(DialogInterface dialog) {
        activity.noteText = "@" + Build.MODEL;

        new SlotNoteUpdateThread(this).start();
        dialog.dismiss();
    }
}
