/*
 * Dialog key listener that returns true for the search key, so it does nothing in the dialog. All
 * other keys return false and are handled normally.
 */
package com.daldato.sync.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyDialogListener implements DialogInterface.OnKeyListener {
    final BackupAndRestoreActivity activity;

    SearchKeyDialogListener(BackupAndRestoreActivity activity) {
        this.activity = activity;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)
            return true;
        return false;
    }
}
