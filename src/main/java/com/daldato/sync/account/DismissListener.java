/*
 * A click on the dialog's negative button only dismisses it; no account is selected and no handler
 * message is sent.
 */
package com.daldato.sync.account;

import android.content.DialogInterface;

/**
 * Dismisses the account chooser when back is clicked.
 *
 */
class DismissListener implements DialogInterface.OnClickListener {
    final SyncAccountManager owner;
    
    DismissListener(SyncAccountManager owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }    
}
