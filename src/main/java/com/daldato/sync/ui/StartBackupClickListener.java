/*
 * Click handler that opens the backup selection dialog when a network is available. Otherwise it
 * shows the no-network dialog, with true as its second argument, and stops there.
 */
package com.daldato.sync.ui;

import android.view.View;

import com.daldato.sync.R;

class StartBackupClickListener implements View.OnClickListener {
    final BackupAndRestoreActivity activity;

    StartBackupClickListener(BackupAndRestoreActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.isNetworkAvailable()) {
            activity.showNoNetworkDialog(R.string.dlg_no_net_msg, true);
            return;
        }
        activity.showBackupSelectDialog();
    }
}
