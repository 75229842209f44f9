package com.daldato.sync.ui;

import android.content.DialogInterface;

/**
 * Stops the sync of type 1.
 */
class SyncSlot1Listener implements DialogInterface.OnClickListener {
    
    final DXSyncUI ui;

    SyncSlot1Listener(DXSyncUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ui.stopSync(1);
    };
    
}
