/*
 * Dialog button handler that only dismisses the dialog. The stored SettingMessageHandler is kept
 * but onClick never reads it.
 */
package com.daldato.sync.ui;

import android.content.DialogInterface;

class DismissBindDialogListener implements DialogInterface.OnClickListener {
    final SettingMessageHandler host;

    DismissBindDialogListener(SettingMessageHandler host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
