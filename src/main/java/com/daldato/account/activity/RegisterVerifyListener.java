/*
 * Click handler whose only job is to call exitRegistration on the registration activity.
 */
package com.daldato.account.activity;

import android.view.View;

class RegisterVerifyListener implements View.OnClickListener {

	final RegisterActivity activity;

	RegisterVerifyListener(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.exitRegistration();
	}

}
