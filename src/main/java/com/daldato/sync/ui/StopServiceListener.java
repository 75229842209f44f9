package com.daldato.sync.ui;

import android.content.DialogInterface;

/**
 * Remembers that the update was declined, then closes the dialog.
 */
class StopServiceListener implements DialogInterface.OnClickListener {

    final DXSyncUI ui;

    StopServiceListener(DXSyncUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ui.autoUpdate.saveLastCancelTime();
        dialog.dismiss();
    }

}
