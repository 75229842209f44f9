package com.daldato.sync.ui;

import android.content.DialogInterface;

/**
 * Custom OnClickListener for SettingActivity, which dismiss the dialog.
 */
class SettingDismissListener2 implements DialogInterface.OnClickListener {

    /**
     * The activity is kept but never read here; onClick only dismisses the dialog it was given.
     */
    final SettingActivity settingActivity;

    SettingDismissListener2(final SettingActivity pActivity) {
        settingActivity = pActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
