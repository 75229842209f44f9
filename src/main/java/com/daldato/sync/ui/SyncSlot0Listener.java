package com.daldato.sync.ui;

import android.content.DialogInterface;

/**
 * Stops the sync of type 0.
 */
class SyncSlot0Listener implements DialogInterface.OnClickListener {
    
    final DXSyncUI ui;

    SyncSlot0Listener(DXSyncUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ui.stopSync(0);
    };
    
}
