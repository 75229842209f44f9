/*
 * Focus listener for the registration name box that, on losing focus, cancels any pending name
 * check and then calls onNameEdited.
 */
package com.daldato.account.activity;

import android.view.View;

class RegisterFocusValidator implements View.OnFocusChangeListener {

	final RegisterActivity activity;
	
    RegisterFocusValidator(RegisterActivity activity) {
		this.activity = activity;
	}
    
    @Override
	public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            // Request codes 1003 and 1002 skip both calls entirely.
            if (activity.requestCode == 1003
                    || activity.requestCode == 1002) {
                return;
            }
            activity.cancelNameCheck();
            activity.onNameEdited();
        }
    }
};
