/*
 * Closes the dialog and then opens the system wireless settings screen from the activity, using
 * the platform's ACTION_WIRELESS_SETTINGS intent action.
 */
package com.daldato.sync.ui;

import android.content.DialogInterface;
import android.content.Intent;

class WirelessSettingsListener implements DialogInterface.OnClickListener {
    final BackupAndRestoreActivity activity;

    WirelessSettingsListener(BackupAndRestoreActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // skip to wireless setting
        Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
        activity.startActivity(intent);
    }
}
