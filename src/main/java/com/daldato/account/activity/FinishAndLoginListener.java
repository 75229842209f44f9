package com.daldato.account.activity;

import android.view.View;
import android.widget.Toast;

import com.daldato.account.util.NetworkUtils;
import com.daldato.sync.R;

/**
 * Checks the code and the new password, then resets the password and logs in with it.
 */
class FinishAndLoginListener implements View.OnClickListener {

    final RetrievePasswordActivity activity;

    FinishAndLoginListener(RetrievePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Stops at the first check that fails, so the later validators are not run for that click.
        if (!activity.validateCode() || !activity.validatePassword()
                || !activity.validateConfirm()) {
            return;
        }
        if (NetworkUtils.isNetworkAvailable(activity)) {
            String code = activity.recoverCodeBox.getText().toString();
            String password = activity.newPasswordBox.getText().toString();
            // The running task is kept in submitTask. Arguments go in the order account name,
            // code, new password.
            activity.submitTask = new ResetPasswordTask(activity).execute(activity.accountName,
                    code, password);
        } else {
            Toast.makeText(activity, R.string.error_no_connectivity, Toast.LENGTH_SHORT).show();
            // Without connectivity nothing is sent, and the user is taken to the wireless settings
            // instead.
            NetworkUtils.openNetworkSettings(activity);
        }
    }
}
