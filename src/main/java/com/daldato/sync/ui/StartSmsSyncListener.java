package com.daldato.sync.ui;

import android.content.DialogInterface;

class StartSmsSyncListener implements DialogInterface.OnClickListener {
    
    final DXSyncUI ui;
    
    StartSmsSyncListener(DXSyncUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Without a network, dialog 1 is shown. Otherwise a new SyncTask runs on smsRow and is
        // stored in smsStateHolder.
        dialog.dismiss();

        if (!ui.isNetworkAvailable()) {
            ui.showDialog(1);
        }
        else {
            ui.smsStateHolder = new SyncTask(ui, ui.smsRow);
            ui.smsStateHolder.execute(0);
        }
    }
}
