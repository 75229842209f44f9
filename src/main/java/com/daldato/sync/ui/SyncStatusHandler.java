/*
 * Handler that writes msg.arg1, as text, into item 1 of the row chosen by msg.what: 0 contacts, 1
 * call log, 2 SMS. Other codes are ignored.
 */
package com.daldato.sync.ui;

import android.os.Handler;
import android.os.Message;

class SyncStatusHandler extends Handler {

    final DXSyncUI ui;

    SyncStatusHandler(DXSyncUI ui) {
        this.ui = ui;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // An int becomes its decimal text; for example, arg1 42 shows "42".
        String str = msg.arg1 + "";
        switch (msg.what) {
            case 0:
                ui.contactRow.setItem1Value(str);
                break;

            case 1:
                ui.callLogRow.setItem1Value(str);
                break;

            case 2:
                ui.smsRow.setItem1Value(str);
                break;
        }
    }
}
