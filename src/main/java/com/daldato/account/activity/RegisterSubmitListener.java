/*
 * Click handler for the registration button. It hides the keyboard, then checks the name,
 * password, confirmation and agreement checkbox in that order and stops at the first failure. It
 * starts registration with the trimmed name and raw password only when the network is available.
 */
package com.daldato.account.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.daldato.account.util.NetworkUtils;
import com.daldato.sync.R;

class RegisterSubmitListener implements View.OnClickListener {

	final RegisterActivity activity;
	
	RegisterSubmitListener(RegisterActivity activity) {
		this.activity = activity;
	}
	
	// User clicks the button for account registration
    @Override
	public void onClick(View v) {
        // Hide input method
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // nameEdit, passwordEdit and confirmPasswordEdit are read as static fields of
        // RegisterActivity, not through the instance.
        imm.hideSoftInputFromWindow(RegisterActivity.nameEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // If all three boxes are valid, launch registration task
        if (!activity.validateName()) {
            return;
        }
        // When requestCode is 1003 the click ends here before the password check, so registration
        // is never started in that mode.
        if (activity.requestCode == 1003 || !activity.validatePassword()) {
            return;
        }
        // When the confirmation fails and its box is empty, the not-equal message and its icon are
        // also shown here.
        if (!activity.validateConfirmPassword()) {
            String b = RegisterActivity.confirmPasswordEdit.getText().toString();
            if (b == null || b.length() <= 0) {
                activity.confirmPasswordStatusMessage.setText(R.string.error_passwords_not_equal);
                activity.confirmPasswordStatusMessage.setVisibility(View.VISIBLE);
                activity.confirmPasswordStatusIcon.setVisibility(View.VISIBLE);
            }
            return;
        }
        // An unchecked agreement stops the submission without any message.
        if (!activity.agreementCheckBox.isChecked()) {
            // Activate focus on checkbox
            activity.agreementCheckBox.setFocusableInTouchMode(true);
            activity.agreementCheckBox.setFocusableInTouchMode(false);
            return;
        }
        // A running name check is left alone, so registration may start while that check is still
        // in progress.
        if (activity.checkTask != null) {
            if (activity.checkTask.getStatus() == AsyncTask.Status.RUNNING) {
                // A running check task does not stop the registration
            }
        }
        // If network available, set up registration task
        if (NetworkUtils.isNetworkAvailable(activity)) {
            String account = RegisterActivity.nameEdit.getText().toString().trim();
            String pwd = RegisterActivity.passwordEdit.getText().toString();
            activity.startRegistration(account, pwd);
        } else {
            // Prompt the user no connectivity is available
            Toast.makeText(activity, R.string.error_no_connectivity, Toast.LENGTH_SHORT).show();
            NetworkUtils.openNetworkSettings(activity);
            return;
        }
    }
    
};
