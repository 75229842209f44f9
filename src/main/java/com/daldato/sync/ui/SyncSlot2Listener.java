package com.daldato.sync.ui;

import android.content.DialogInterface;

/**
 * Stops the sync of type 2.
 */
class SyncSlot2Listener implements DialogInterface.OnClickListener {
    
    final DXSyncUI ui;

    SyncSlot2Listener(DXSyncUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ui.stopSync(2);
    };
    
}
