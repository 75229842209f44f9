/*
 * Dialog button handler that sends a new Message with the stored what code to the main handler,
 * unless that code is -1, and then always dismisses the dialog.
 */
package com.daldato.sync.ui;

import android.content.DialogInterface;
import android.os.Message;

class DispatchMessageListener implements DialogInterface.OnClickListener {

    final DXSyncUI ui;

    final int what;

    DispatchMessageListener(DXSyncUI ui, int what) {
        this.ui = ui;
        this.what = what;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (what != -1) {
            Message msg = new Message();
            msg.what = what;
            // dispatchMessage runs the handler's handleMessage at once on the clicking thread
            // rather than queueing it.
            ui.mainHandler.dispatchMessage(msg);
        }

        dialog.dismiss();
    }
}
