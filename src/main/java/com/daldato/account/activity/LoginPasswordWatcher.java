/*
 * Text watcher for the login password box that asks the login activity to hide its password error
 * after every change; the other two callbacks do nothing.
 */
package com.daldato.account.activity;

import android.text.Editable;
import android.text.TextWatcher;

class LoginPasswordWatcher implements TextWatcher {

	final LoginActivity activity;
	
	LoginPasswordWatcher(LoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
	public void afterTextChanged(Editable s) {
        activity.hidePasswordError();
    }
    
}
