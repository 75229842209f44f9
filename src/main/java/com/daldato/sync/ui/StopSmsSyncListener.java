package com.daldato.sync.ui;

import android.content.DialogInterface;

/**
 * Stops the SMS sync (type 2).
 */
class StopSmsSyncListener implements DialogInterface.OnClickListener {
    
    final DXSyncUI ui;

    StopSmsSyncListener(DXSyncUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ui.stopSync(2);
    };
    
}
