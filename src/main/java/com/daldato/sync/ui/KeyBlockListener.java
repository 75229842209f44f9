/*
 * Dialog key listener that returns true for the search key, so that key is consumed. Every other
 * key returns false and goes on to normal handling.
 */
package com.daldato.sync.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class KeyBlockListener implements DialogInterface.OnKeyListener {
    final ConfigRecoverHandler owner;

    KeyBlockListener(ConfigRecoverHandler hander) {
        owner = hander;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return false;
    }

}
