/*
 * Dialog click handler that asks the user to confirm cancelling a backup. It builds a yes/no
 * dialog, stores it in activity.backupDialog, shows it and then pauses backupManager. The check on
 * backupDialog stops a second confirm dialog from opening while one is already showing.
 */
package com.daldato.sync.ui;

import android.content.DialogInterface;

import com.daldato.sync.R;
import com.daldato.sync.widget.CustomAlertBuilder;

class CancelBackupClickListener implements DialogInterface.OnClickListener {

    final BackupAndRestoreActivity activity;

    CancelBackupClickListener(BackupAndRestoreActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if ((activity.backupDialog == null) || (!activity.backupDialog.isShowing())) {
            CustomAlertBuilder builder = new CustomAlertBuilder(activity);
            builder.setTitle(R.string.dlg_title_operation_hint);
            builder.setMessage(R.string.backup_dlg_cancel_backup_message);

            builder.setPositiveButton(R.string.backup_dlg_yes, new DismissAndCloseClickListener(this));
            builder.setNegativeButton(R.string.backup_dlg_no, new CloseOnClickListener(this));
            builder.setOnCancelListener(new CloseOnCancelListener(this));
            activity.backupDialog = builder.create();
            activity.backupDialog.show();
            activity.backupManager.pause();
        }
    }
}
