/*
 * Dismisses the dialog when its back button is pressed; no number is requested.
 */
package com.daldato.account;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final BindPhoneManager manager;

    CancelDialogListener(BindPhoneManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
