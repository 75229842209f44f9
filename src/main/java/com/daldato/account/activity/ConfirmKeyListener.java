/*
 * Dialog key handler that consumes the search key, so pressing it does nothing while the dialog is
 * shown, and leaves every other key to default handling.
 */
package com.daldato.account.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ConfirmKeyListener implements DialogInterface.OnKeyListener {
    
    final ChangePasswordActivity activity;

    ConfirmKeyListener(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return false;
    }
}
