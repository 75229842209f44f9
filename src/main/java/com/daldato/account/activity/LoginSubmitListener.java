/*
 * Click handler for the login button. It hides the keyboard and runs the login activity's name and
 * password checks. If the network is up, it passes the trimmed name and untrimmed password to the
 * activity's loginAccount; otherwise it shows a toast and opens network settings.
 */
package com.daldato.account.activity;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.daldato.account.util.NetworkUtils;
import com.daldato.sync.R;

class LoginSubmitListener implements View.OnClickListener {

	final LoginActivity activity;
	
	LoginSubmitListener(LoginActivity activity) {
		this.activity = activity;
	}
	
    @Override
	public void onClick(View v) {
        // Hide input method
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.nameEdit.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        // If both boxes are valid, launch login task
        if (!activity.validateName() || !activity.validatePassword()) {
            return;
        }

        if (NetworkUtils.isNetworkAvailable(activity)) {
            String account = activity.nameEdit.getText().toString().trim();
            // Unlike the name, the password is not trimmed, so leading or trailing spaces stay
            // part of it.
            String pwd = activity.passwordEdit.getText().toString();
            activity.loginAccount(account, pwd);
        } else {
            Toast.makeText(activity, R.string.error_no_connectivity, Toast.LENGTH_SHORT).show();
            NetworkUtils.openNetworkSettings(activity);
            return;
        }
    }

}
