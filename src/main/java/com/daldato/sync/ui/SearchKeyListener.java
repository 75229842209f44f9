/*
 * Dialog key listener that consumes the search key by returning true. Any other key returns false
 * and continues through the default key handling.
 */
package com.daldato.sync.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener implements DialogInterface.OnKeyListener {
    final BackupAndRestoreActivity activity;

    SearchKeyListener(BackupAndRestoreActivity activity) {
        this.activity = activity;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return false;
    }
}
