/*
 * Dialog button handler that calls resume on the owning activity's backup manager and only after
 * that cancels the backup.
 */
package com.daldato.sync.ui;

import android.content.DialogInterface;

class DismissAndCloseClickListener implements DialogInterface.OnClickListener {
    final CancelBackupClickListener owner;

    DismissAndCloseClickListener(CancelBackupClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.backupManager.resume();
        owner.activity.cancelBackup();
    }
}
