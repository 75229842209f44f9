package com.daldato.account.activity;

import android.view.View;

/**
 * Forwards the OK click, with its view, to LoginDialogActivity.onOkClicked.
 */
class DialogOkClickListener implements View.OnClickListener {

    final LoginDialogActivity activity;

    DialogOkClickListener(LoginDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onOkClicked(v);
    }
}
