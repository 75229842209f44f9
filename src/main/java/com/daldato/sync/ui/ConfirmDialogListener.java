/*
 * On confirm, opens the sync settings screen through the handler's UI object, then closes the
 * dialog.
 */
package com.daldato.sync.ui;

import android.content.DialogInterface;

class ConfirmDialogListener implements DialogInterface.OnClickListener {

    final UiMessageHandler owner;

    ConfirmDialogListener(UiMessageHandler dialog) {
        this.owner = dialog;
    }

    public void onClick(DialogInterface dialog, int which) {
        owner.ui.openSyncSettings();
        dialog.dismiss();
    }
}
