package com.daldato.sync.ui;

import android.content.DialogInterface;
import android.os.Message;

class DispatchMessageListener2 implements DialogInterface.OnClickListener {

    final DXSyncUI ui;

    final int what;

    DispatchMessageListener2(DXSyncUI ui, int what) {
        this.ui = ui;
        this.what = what;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A what of -1 sends nothing. dispatchMessage handles the message at once, without
        // queueing.
        if (what != -1) {
            Message msg = new Message();
            msg.what = what;
            ui.mainHandler.dispatchMessage(msg);
        }
        dialog.dismiss();
    }
}
