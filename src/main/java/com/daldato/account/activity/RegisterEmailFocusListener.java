/*
 * Focus listener that, when its box loses focus, runs the registration activity's password check
 * and then its confirmation check; gaining focus does nothing.
 */
package com.daldato.account.activity;

import android.view.View;

class RegisterEmailFocusListener implements View.OnFocusChangeListener {

	final RegisterActivity activity;
	
	RegisterEmailFocusListener(RegisterActivity activity) {
		this.activity = activity;
	}
	
    @Override
	public void onFocusChange(View v, boolean hasFocus) {
        // When focus changes, validate content of the box
        if (!hasFocus) {
            activity.validatePassword();
            activity.validateConfirmPassword();
        }
    }

}
