/*
 * Click handler for the change-password button. It hides the keyboard and validates the old, new
 * and confirmation passwords in that order, stopping at the first failure with a field error. It
 * then starts ChangePasswordTask if the network is available, or else opens network settings.
 */
package com.daldato.account.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.daldato.account.util.NetworkUtils;
import com.daldato.sync.R;

class ChangePasswordButtonListener implements View.OnClickListener {

    final ChangePasswordActivity activity;

    ChangePasswordButtonListener(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    /**
     * Triggered when the change password button is clicked
     */
    @Override
    public void onClick(View v) {
        // Hide the virtual keyboard
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view attached to the window gives a usable token, so the old-password field serves
        // for hiding the keyboard from the whole window.
        imm.hideSoftInputFromWindow(activity.oldPasswordEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // An error the activity already reports blocks the request before any field is read.
        if (activity.hasError()) {
            return;
        }

        // Check whether old password is set correctly
        String oldPassword = activity.oldPasswordEdit.getText().toString();
        // The minimum length is 6 characters: "abc12" (5) is rejected as too short, while "abc123"
        // passes on to the new-password check.
        if (TextUtils.isEmpty(oldPassword)) {
            activity.showOldPasswordError(R.string.error_old_password_empty);
            return;
        } else if (oldPassword.length() < 6) {
            activity.showOldPasswordError(R.string.error_old_password_too_short);
            return;
        }

        // Check whether new password is set correctly
        String newPassword = activity.newPasswordEdit.getText().toString();
        if ((null == newPassword) || (newPassword.length() <= 0)) {
            activity.showNewPasswordError(R.string.error_new_password_empty);
            return;
        } else if (newPassword.length() < 6) {
            activity.showNewPasswordError(R.string.error_new_password_too_short);
            return;
        }

        // Check whether confirmed password is set correctly
        String confirmPassword = activity.confirmPasswordEdit.getText().toString();
        // The comparison is exact and case-sensitive, so "Secret1" against "secret1" fails, and an
        // empty confirmation fails against any non-empty new password.
        if ((null == confirmPassword) || (!confirmPassword.equals(newPassword))) {
            activity.showConfirmPasswordError(R.string.error_passwords_not_equal);
            return;
        }

        // Send password change request
        if (NetworkUtils.isNetworkAvailable(activity)) {
            ChangePasswordTask resetPasswordTask = new ChangePasswordTask(activity);
            // The array order (account, old, new) must match the indices that
            // ChangePasswordTask.changePasswordInBackground reads; execute returns the task, which
            // is kept in activity.task.
            activity.task = resetPasswordTask.execute(new String[] {activity.accountName, oldPassword, newPassword});
        } else {
            Toast.makeText(activity, R.string.error_no_connectivity, Toast.LENGTH_SHORT).show();
            NetworkUtils.openNetworkSettings(activity);
        }

    }
}
