/*
 * Dialog button handler that dismisses the dialog first and then opens the system wireless
 * settings screen from the adapter's context, so the user can turn networking on.
 */
package com.daldato.sync.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class OpenWirelessSettingsListener implements DialogInterface.OnClickListener {
    final BackupListAdapter fragment;

    OpenWirelessSettingsListener(BackupListAdapter fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();

        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        fragment.context.startActivity(intent);
    }
}
