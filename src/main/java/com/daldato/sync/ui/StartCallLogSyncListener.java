package com.daldato.sync.ui;

import android.content.DialogInterface;

class StartCallLogSyncListener implements DialogInterface.OnClickListener {
    
    final DXSyncUI ui;
    
    StartCallLogSyncListener(DXSyncUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Without a network, dialog 1 is shown. Otherwise a new SyncTask runs on callLogRow and is
        // stored in callLogStateHolder.
        dialog.dismiss();

        if (!ui.isNetworkAvailable()) {
            ui.showDialog(1);
        }
        else {
            ui.callLogStateHolder = new SyncTask(ui, ui.callLogRow);
            ui.callLogStateHolder.execute(0);
        }
    }
}
