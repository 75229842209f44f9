package com.daldato.sync.ui;

import android.content.DialogInterface;

/**
 * Starts the download of the new version, then closes the dialog.
 */
class DisconnectListener implements DialogInterface.OnClickListener {

    final DXSyncUI ui;

    DisconnectListener(DXSyncUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ui.autoUpdate.registerListener();

        dialog.dismiss();
    }
}
