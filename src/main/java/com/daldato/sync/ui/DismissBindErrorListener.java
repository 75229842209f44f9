/*
 * Dialog button handler that only dismisses the dialog. onClick never reads the held
 * SettingMessageHandler.
 */
package com.daldato.sync.ui;

import android.content.DialogInterface;

class DismissBindErrorListener implements DialogInterface.OnClickListener {
    final SettingMessageHandler host;

    DismissBindErrorListener(SettingMessageHandler host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
