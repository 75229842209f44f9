package com.daldato.sync.ui;

import android.content.DialogInterface;

class StartSyncSecondaryListener implements DialogInterface.OnClickListener {
    
    final DXSyncUI ui;
    
    StartSyncSecondaryListener(DXSyncUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Without a network, dialog 1 is shown. Otherwise a new SyncTask runs on smsRow and is
        // stored in callLogStateHolder.
        dialog.dismiss();

        if (!ui.isNetworkAvailable()) {
            ui.showDialog(1);
        }
        else {
            ui.callLogStateHolder = new SyncTask(ui, ui.smsRow);
            ui.callLogStateHolder.execute(0);
        }
    }
}
