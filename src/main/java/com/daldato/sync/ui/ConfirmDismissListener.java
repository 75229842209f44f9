/*
 * Button listener whose only action is to close the dialog it belongs to. No other state changes.
 */
package com.daldato.sync.ui;

import android.content.DialogInterface;

class ConfirmDismissListener implements DialogInterface.OnClickListener {

    final UiMessageHandler owner;

    ConfirmDismissListener(UiMessageHandler handler) {
        this.owner = handler;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
