/*
 * Cancel handler for a dialog: when the dialog is cancelled, it sets the settings activity's
 * password status text to no_bind_pwd.
 */
package com.daldato.sync.ui;

import android.content.DialogInterface;

import com.daldato.sync.R;

class PwdCancelListener implements DialogInterface.OnCancelListener {
    final SettingMessageHandler host;

    PwdCancelListener(SettingMessageHandler host) {
        this.host = host;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        host.settingActivity.password_status.setText(R.string.no_bind_pwd);
    }
}
