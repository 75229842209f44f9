/*
 * Text watcher that hides the confirmation password error on the registration activity after every
 * edit to its box, so the error disappears while the user is correcting it.
 */
package com.daldato.account.activity;

import android.text.Editable;
import android.text.TextWatcher;

class RegisterFieldWatcher implements TextWatcher {

	final RegisterActivity activity;
	
	RegisterFieldWatcher(RegisterActivity activity) {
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
        activity.hideConfirmPasswordError();
    }

};
