/*
 * Dialog key handler that consumes the search key so it has no effect, and lets every other key
 * through to default handling.
 */
package com.daldato.account.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

class RegisterCompleteKeyListener implements DialogInterface.OnKeyListener {

    final RegisterCompleteActivity activity;

    RegisterCompleteKeyListener(RegisterCompleteActivity activity) {
        this.activity = activity;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return false;
    }
}
