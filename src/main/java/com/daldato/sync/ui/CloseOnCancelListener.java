/*
 * Calls resume on the owning activity's backup manager when the dialog is cancelled, for example
 * with the back key.
 */
package com.daldato.sync.ui;

import android.content.DialogInterface;

class CloseOnCancelListener implements DialogInterface.OnCancelListener {
    final CancelBackupClickListener owner;

    CloseOnCancelListener(CancelBackupClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.activity.backupManager.resume();
    }
}
