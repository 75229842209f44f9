/*
 * On confirm, posts empty message 201 to the UI's main handler, then closes the dialog. The post
 * happens before the dismiss.
 */
package com.daldato.sync.ui;

import android.content.DialogInterface;

class ConfirmMessageListener implements DialogInterface.OnClickListener {
    final UiMessageHandler owner;

    ConfirmMessageListener(UiMessageHandler handler) {
        this.owner = handler;
    }

    public void onClick(DialogInterface dialog, int which) {
        owner.ui.mainHandler.sendEmptyMessage(201);
        dialog.dismiss();
    }
}
