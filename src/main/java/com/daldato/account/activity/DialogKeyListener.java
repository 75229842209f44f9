package com.daldato.account.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Returning true consumes KEYCODE_SEARCH, so the search key cannot act while the login dialog is
 * open.
 */
class DialogKeyListener implements DialogInterface.OnKeyListener {

    final LoginDialogActivity activity;

    DialogKeyListener(LoginDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Don't allow key search
        return (keyCode == KeyEvent.KEYCODE_SEARCH);
    }
}
