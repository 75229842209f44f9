package com.daldato.sync.ui;

import android.content.DialogInterface;

class StartContactSyncListener implements DialogInterface.OnClickListener {
    
    final DXSyncUI ui;
    
    StartContactSyncListener(DXSyncUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Without a network, dialog 1 is shown instead. Otherwise a new SyncTask runs on
        // contactRow.
        dialog.dismiss();

        if (!ui.isNetworkAvailable()) {
            ui.showDialog(1);
        }
        else {
            ui.contactStateHolder = new SyncTask(ui, ui.contactRow);
            ui.contactStateHolder.execute(0);
        }
    }
}
