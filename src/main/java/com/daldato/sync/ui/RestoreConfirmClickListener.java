/*
 * Dialog button handler that posts message 201 to the main handler, which shows a progress dialog
 * and starts the request queue, and then dismisses this dialog.
 */
package com.daldato.sync.ui;

import android.content.DialogInterface;

class RestoreConfirmClickListener implements DialogInterface.OnClickListener {
    final DXSyncUI ui;

    RestoreConfirmClickListener(DXSyncUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ui.mainHandler.sendEmptyMessage(201);
        dialog.dismiss();
    }
}
