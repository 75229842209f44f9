/*
 * Button listener that closes its dialog and nothing else. The stored activity is not touched when
 * clicked.
 */
package com.daldato.sync.ui;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final BackupAndRestoreActivity activity;

    DismissDialogListener(BackupAndRestoreActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

    }
}
