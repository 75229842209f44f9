/*
 * Button handler on the registration-complete screen. Without a network connection it shows a long
 * toast and opens network settings; otherwise it asks the account manager to show the number
 * chooser with the session token.
 */
package com.daldato.account.activity;

import android.view.View;
import android.widget.Toast;

import com.daldato.account.util.NetworkUtils;
import com.daldato.sync.R;

class RegisterCompleteButtonListener implements View.OnClickListener {

    final RegisterCompleteActivity activity;

    RegisterCompleteButtonListener(RegisterCompleteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, R.string.error_no_connectivity, Toast.LENGTH_LONG).show();
            NetworkUtils.openNetworkSettings(activity);
        } else {
            // Receives the activity's current token, so that token must already be set when the
            // button is clicked.
            activity.accountManager.showNumberChooser(activity.accountToken);
        }
    }
}
