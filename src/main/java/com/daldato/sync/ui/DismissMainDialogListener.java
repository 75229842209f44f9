/*
 * Dialog button handler that only dismisses the dialog. onClick never reads the held DXSyncUI.
 */
package com.daldato.sync.ui;

import android.content.DialogInterface;

class DismissMainDialogListener implements DialogInterface.OnClickListener {

    final DXSyncUI ui;

    DismissMainDialogListener(DXSyncUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
