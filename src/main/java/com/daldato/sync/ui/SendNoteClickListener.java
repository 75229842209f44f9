/*
 * After a network check, posts message 11 to the adapter's handler carrying the entry's slot id
 * and note text.
 */
package com.daldato.sync.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.daldato.sync.model.backup.BackupEntry;

class SendNoteClickListener implements View.OnClickListener {
    final BackupListAdapter fragment;
    final BackupEntry item;

    SendNoteClickListener(BackupListAdapter fragment, BackupEntry item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onClick(View v) {

        if (!fragment.isNetworkAvailable()) {
            fragment.showNoNetworkDialog();
            return;
        }

        Message msg = new Message();
        Bundle data = new Bundle();
        data.putInt("slotid", item.slotId);
        // The note is the label text before the first @, for example "home@phone" gives "home"; a
        // label with no @ is sent whole.
        data.putString("note", item.label.split("@")[0]);
        msg.what = 11;
        msg.setData(data);
        fragment.handler.sendMessage(msg);
    }
}
