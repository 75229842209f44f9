package com.daldato.account.activity;

import android.view.View;

/**
 * Makes the on-screen back control behave exactly like the hardware back key.
 */
class BackClickListener implements View.OnClickListener {

    final RetrievePasswordActivity activity;

    BackClickListener(RetrievePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
