/*
 * Dialog button handler that only dismisses the dialog; the stored adapter reference is not used
 * by the click.
 */
package com.daldato.sync.ui;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final BackupListAdapter fragment;

    DismissClickListener(BackupListAdapter fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }
}
