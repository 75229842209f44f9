package com.daldato.sync.ui;

import android.content.DialogInterface;

/**
 * Stops the contacts sync (type 0).
 */
class StopContactSyncListener implements DialogInterface.OnClickListener {
    
    final DXSyncUI ui;

    StopContactSyncListener(DXSyncUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ui.stopSync(0);
    };
    
}
