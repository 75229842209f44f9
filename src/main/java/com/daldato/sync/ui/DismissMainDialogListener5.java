package com.daldato.sync.ui;

import android.content.DialogInterface;

/**
 * Only closes the dialog.
 */
class DismissMainDialogListener5 implements DialogInterface.OnClickListener {

    final DXSyncUI ui;

    DismissMainDialogListener5(DXSyncUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
