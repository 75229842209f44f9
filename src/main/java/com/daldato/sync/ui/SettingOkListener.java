package com.daldato.sync.ui;

import android.content.DialogInterface;

/**
 * Applies the auto-update settings and closes the dialog.
 */
class SettingOkListener implements DialogInterface.OnClickListener {
    final SettingActivity activity;

    SettingOkListener(SettingActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.autoUpdate.apply();
        dialog.dismiss();
    }
}
