/*
 * Text watcher for a registration box that keeps the latest text in lastText and, after each edit,
 * asks the registration activity to cancel its pending name check.
 */
package com.daldato.account.activity;

import android.text.Editable;
import android.text.TextWatcher;

class RegisterConfirmWatcher implements TextWatcher {

	final RegisterActivity activity;

	private CharSequence lastText;
	
	RegisterConfirmWatcher(RegisterActivity activity) {
		this.activity = activity;
	}
	
    @Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
        lastText = s;
    }

    @Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
	public void afterTextChanged(Editable s) {
        activity.cancelNameCheck();
    }

};
