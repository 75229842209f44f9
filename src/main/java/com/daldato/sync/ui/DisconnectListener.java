package com.daldato.sync.ui;

import android.content.DialogInterface;

/**
 * Cancels autoUpdate's update, then closes the dialog.
 */
class DisconnectListener implements DialogInterface.OnClickListener {

    final DXSyncUI ui;

    DisconnectListener(DXSyncUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ui.autoUpdate.cancelUpdate();

        dialog.dismiss();
    }
}
