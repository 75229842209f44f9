/*
 * Click handler for password retrieval on the login screen. It hides the soft keyboard and reads
 * the trimmed account name from the login activity's name box, then shows a toast if the name is
 * empty or passes it to the activity's checkAccount.
 */
package com.daldato.account.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.daldato.sync.R;

class ForgotPasswordListener implements View.OnClickListener {

	final LoginActivity activity;
	
	ForgotPasswordListener(LoginActivity activity) {
		this.activity = activity;
	}
	
	// User pressed the button for retrieving password
    @Override
	public void onClick(View v) {
        // Hide input method
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.nameEdit.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

        String name = activity.nameEdit.getText().toString().trim();
        // The name is trimmed first, so a name made only of spaces counts as empty and never
        // reaches checkAccount.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(activity.getBaseContext(),
                    R.string.error_retrieve_password_account_empty, Toast.LENGTH_SHORT).show();
        } else {
            activity.checkAccount(name);
        }
    }
    
}
