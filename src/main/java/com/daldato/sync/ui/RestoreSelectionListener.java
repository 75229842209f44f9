/*
 * Turns the choices checked in the restore selection dialog into message 100 for the adapter's
 * handler, with a type bitmask in arg1, the entry's slot id in arg2 and the chosen types' counts
 * in the bundle.
 */
package com.daldato.sync.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;

import com.daldato.sync.R;
import com.daldato.sync.model.backup.BackupEntry;
import com.daldato.sync.widget.CustomAlertDialog;

class RestoreSelectionListener implements DialogInterface.OnClickListener {
    final BackupListAdapter fragment;
    final BackupEntry item;

    RestoreSelectionListener(BackupListAdapter fragment, BackupEntry item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CustomAlertDialog myDialog = (CustomAlertDialog) dialog;

        int types = 0;

        String contact = fragment.context.getString(R.string.contact);
        String sms = fragment.context.getString(R.string.sms);
        String callLog = fragment.context.getString(R.string.call_log);

        Bundle data = new Bundle();
        // Choices are matched by their displayed text from string resources, and each adds its own
        // bit: contacts 1, SMS 2, call log 4, so contacts plus call log gives 5 and nothing
        // checked gives 0.
        if (myDialog.choiceSet.containsValue(contact)) {
            types += 1;
            data.putInt("contact_count", item.contactCount);
        }
        if (myDialog.choiceSet.containsValue(sms)) {
            types += 2;
            data.putInt("sms_count", item.smsCount);
        }
        if (myDialog.choiceSet.containsValue(callLog)) {
            types += 4;
            data.putInt("calllog_count", item.callLogCount);
        }

        Message msg = new Message();
        msg.what = 100;
        msg.setData(data);
        msg.arg1 = types;
        msg.arg2 = item.slotId;
        fragment.handler.sendMessage(msg);
    }
}
