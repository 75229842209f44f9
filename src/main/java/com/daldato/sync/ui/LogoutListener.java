package com.daldato.sync.ui;

import android.content.DialogInterface;

/**
 * Closes the dialog before logging out.
 */
class LogoutListener implements DialogInterface.OnClickListener {
    final SettingActivity activity;

    LogoutListener(SettingActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.logout();
    }
}
