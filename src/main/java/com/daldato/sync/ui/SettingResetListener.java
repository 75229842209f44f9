package com.daldato.sync.ui;

import android.content.DialogInterface;

/**
 * Remembers that the update was declined and closes the dialog.
 */
class SettingResetListener implements DialogInterface.OnClickListener {
    final SettingActivity activity;

    SettingResetListener(SettingActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.autoUpdate.saveLastCancelTime();
        dialog.dismiss();
    }
}
