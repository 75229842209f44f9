/*
 * Dialog button handler that only dismisses the dialog. onClick never reads the held
 * SettingActivity.
 */
package com.daldato.sync.ui;

import android.content.DialogInterface;

class DismissSettingDialogListener implements DialogInterface.OnClickListener {

    final SettingActivity activity;

    DismissSettingDialogListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
