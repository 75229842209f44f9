/*
 * Dialog button handler that only dismisses its dialog; PhoneLookupTask uses it as the cancel
 * button.
 */
package com.daldato.account.activity;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final PhoneLookupTask task;

    CancelClickListener(PhoneLookupTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
