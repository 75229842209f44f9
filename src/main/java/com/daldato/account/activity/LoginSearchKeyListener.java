/*
 * Key listener that returns true only for the search key, which swallows it, and false for any
 * other key, so the dialog treats those normally.
 */
package com.daldato.account.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

class LoginSearchKeyListener implements DialogInterface.OnKeyListener {

	final LoginActivity activity;
	
	LoginSearchKeyListener(LoginActivity activity) {
		this.activity = activity;
	}
	
    @Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_SEARCH);
    }
    
}
