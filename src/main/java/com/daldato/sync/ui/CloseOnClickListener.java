/*
 * Dialog button handler that only calls resume on the owning activity's backup manager and does
 * nothing else with the dialog.
 */
package com.daldato.sync.ui;

import android.content.DialogInterface;

class CloseOnClickListener implements DialogInterface.OnClickListener {
    final CancelBackupClickListener owner;

    CloseOnClickListener(CancelBackupClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.backupManager.resume();
    }
}
