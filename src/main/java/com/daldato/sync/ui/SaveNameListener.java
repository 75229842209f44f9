/*
 * Dialog button handler that reads the feedbackInput text. If the text is not empty it starts a
 * NetCheckThread with it. The dialog is dismissed either way.
 */
package com.daldato.sync.ui;

import android.content.DialogInterface;
import android.text.TextUtils;

class SaveNameListener implements DialogInterface.OnClickListener {

    final DXSyncUI ui;

    SaveNameListener(DXSyncUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = ui.feedbackInput.getText().toString();
        // An empty field only closes the dialog and starts no thread.
        if (TextUtils.isEmpty(name)) {
            dialog.dismiss();
        }
        else {
            new NetCheckThread(this, name).start();
            dialog.dismiss();
        }
    }
}
