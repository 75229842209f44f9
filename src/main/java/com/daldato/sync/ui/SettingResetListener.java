package com.daldato.sync.ui;

import android.content.DialogInterface;

/**
 * Resets the auto-update settings and closes the dialog.
 */
class SettingResetListener implements DialogInterface.OnClickListener {
    final SettingActivity activity;

    SettingResetListener(SettingActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.autoUpdate.reset();
        dialog.dismiss();
    }
}
