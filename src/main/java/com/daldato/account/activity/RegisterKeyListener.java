package com.daldato.account.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Swallows the search key in dialogs. Every other key is passed on.
 */
class RegisterKeyListener implements DialogInterface.OnKeyListener {

    final RegisterActivity activity;

    RegisterKeyListener(RegisterActivity activity) {
        this.activity = activity;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return false;
    }
}
