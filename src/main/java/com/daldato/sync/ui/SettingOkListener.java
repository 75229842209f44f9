package com.daldato.sync.ui;

import android.content.DialogInterface;

/**
 * Starts the download of the new version and closes the dialog.
 */
class SettingOkListener implements DialogInterface.OnClickListener {
    final SettingActivity activity;

    SettingOkListener(SettingActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.autoUpdate.registerListener();
        dialog.dismiss();
    }
}
