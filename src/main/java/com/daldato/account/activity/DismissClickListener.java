/*
 * Dialog button handler that only dismisses its dialog; AccountLookupTask uses it as the confirm
 * button.
 */
package com.daldato.account.activity;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final AccountLookupTask task;

    DismissClickListener(AccountLookupTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
