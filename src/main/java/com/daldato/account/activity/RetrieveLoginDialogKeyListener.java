package com.daldato.account.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Returning true consumes KEYCODE_SEARCH, so the search key cannot act on this screen's login
 * dialog.
 */
class RetrieveLoginDialogKeyListener implements DialogInterface.OnKeyListener {

    final RetrievePasswordActivity activity;

    RetrieveLoginDialogKeyListener(RetrievePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Don't allow key search
        return (keyCode == KeyEvent.KEYCODE_SEARCH);
    }
}
