package com.daldato.sync.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Swallows the search key so it cannot dismiss or disturb the dialog. All other keys go through
 * unchanged.
 */
class SearchKeyListener2 implements DialogInterface.OnKeyListener {

    final BackupAndRestoreActivity activity;

    SearchKeyListener2(BackupAndRestoreActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return false;
    }
}
