/*
 * Dialog key listener that returns true for the search key, which consumes it, and false for every
 * other key so the dialog handles those as usual.
 */
package com.daldato.account.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

class LoginDialogKeyListener implements DialogInterface.OnKeyListener {

	final LoginActivity activity;
	
	LoginDialogKeyListener(LoginActivity activity) {
		this.activity = activity;
	}
	
    @Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Don't allow key search
        return (keyCode == KeyEvent.KEYCODE_SEARCH);
    }
    
}
