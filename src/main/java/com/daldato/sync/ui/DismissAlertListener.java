/*
 * Button listener that only closes its dialog. The click reads and changes no activity state.
 */
package com.daldato.sync.ui;

import android.content.DialogInterface;

class DismissAlertListener implements DialogInterface.OnClickListener {
    final BackupAndRestoreActivity activity;

    DismissAlertListener(BackupAndRestoreActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
