/*
 * Dialog button handler that starts an SMS upload with the account name and token from the shared
 * SyncAccountManager instance, then dismisses the dialog.
 */
package com.daldato.sync.ui;

import android.content.DialogInterface;

import com.daldato.sync.account.SyncAccountManager;

class BackupConfirmClickListener implements DialogInterface.OnClickListener {
    final PhoneBindCallback holder;

    BackupConfirmClickListener(PhoneBindCallback holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SyncAccountManager manager = SyncAccountManager.getInstance(holder.activity);
        holder.activity.accountManager.startUploadSms(manager.getAccountName(), manager.getToken());
        dialog.dismiss();
    }
}
