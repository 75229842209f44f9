/*
 * Turns the items ticked in a custom choice dialog into one type value, then either starts a
 * backup or shows the restore list.
 */
package com.daldato.sync.ui;

import android.content.DialogInterface;

import com.daldato.sync.R;
import com.daldato.sync.widget.CustomAlertDialog;

class ChoiceConfirmListener implements DialogInterface.OnClickListener {
    final BackupAndRestoreActivity activity;

    ChoiceConfirmListener(BackupAndRestoreActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        String contactLabel;
        String smsLabel;
        String calllogLabel;
        int selectType = 0;

        CustomAlertDialog customDlg = (CustomAlertDialog)dialog;
        // bit flags of the selected items
        contactLabel = activity.getString(R.string.contact);
        smsLabel = activity.getString(R.string.sms);
        calllogLabel =  activity.getString(R.string.call_log);

        // Matching is by label text, so each label must equal a value in choiceSet. Example:
        // contacts and call log ticked gives 1 + 4 = 5.
        if (customDlg.choiceSet.containsValue(contactLabel)){
            selectType = selectType + 1;
        }
        if (customDlg.choiceSet.containsValue(smsLabel)){
            selectType = selectType + 2;
        }
        if (customDlg.choiceSet.containsValue(calllogLabel)){
            selectType = selectType + 4;
        }

        // A positive free id starts a backup with an empty note. Zero or less stores the type in
        // restoreId and opens the restore list instead.
        activity.backupId = activity.findFreeBackupId();
        if (activity.backupId > 0) {
            activity.startBackup(selectType, activity.backupId, "");
        } else {
            activity.restoreId = selectType;
            activity.noteText = "";
            activity.showRestoreList();
        }
    }

}
