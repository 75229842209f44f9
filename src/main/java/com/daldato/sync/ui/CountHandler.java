/*
 * Runs on a handler and writes an item count into the contact, call log or SMS row, chosen by
 * msg.what.
 */
package com.daldato.sync.ui;

import android.os.Handler;
import android.os.Message;

import com.daldato.sync.R;

class CountHandler extends Handler {
    final DXSyncUI syncUI;

    CountHandler(DXSyncUI dXSyncUI) {
        syncUI = dXSyncUI;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        String countString;

        // arg1 of 0 or more is shown as the number. A negative arg1 shows the "unknown" text and
        // schedules message 112 in 3 seconds, with the row type in arg1. Example: what=2, arg1=-1
        // puts "unknown" on the SMS row and queues a retry for type 2. No retry is queued while
        // mainHandler is null.
        if (msg.arg1 > -1) {
            countString = String.valueOf(msg.arg1);
        } else {
            countString = syncUI.getString(R.string.count_unknown);
            Message retryMsg = new Message();
            retryMsg.what = 112;
            retryMsg.arg1 = msg.what;
            if (syncUI.mainHandler != null) {
                syncUI.mainHandler.sendMessageDelayed(retryMsg, 3000);
            }
        }

        // Values of what other than 0, 1 and 2 update no row.
        switch (msg.what) {
            case 0:
                syncUI.contactRow.setItem2Value(countString);
                break;

            case 1:
                syncUI.callLogRow.setItem2Value(countString);
                break;

            case 2:
                syncUI.smsRow.setItem2Value(countString);
                break;
        }
    }
}
