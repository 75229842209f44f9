package com.daldato.sync.ui;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Custom OnClickListener for SettingActivity, which lead to the wireless settings.
 */
class SettingWirelessListener implements DialogInterface.OnClickListener {

    final SettingActivity settingActivity;

    SettingWirelessListener(final SettingActivity pActivity) {
        settingActivity = pActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed before leaving so it is not left showing when the user returns
        // to this activity.
        dialog.dismiss();
        // open wireless settings
        Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
        settingActivity.startActivity(intent);
    }

}
