package com.daldato.sync.ui;

import android.content.DialogInterface;

/**
 * Stops the call-log sync (type 1).
 */
class StopCallLogSyncListener implements DialogInterface.OnClickListener {
    
    final DXSyncUI ui;

    StopCallLogSyncListener(DXSyncUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ui.stopSync(1);
    };
    
}
