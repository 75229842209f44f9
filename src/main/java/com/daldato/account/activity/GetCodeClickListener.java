package com.daldato.account.activity;

import android.view.View;

/**
 * Looks up the account's bound phone; the lookup then offers to send the recovery code there.
 */
class GetCodeClickListener implements View.OnClickListener {

    final RetrievePasswordActivity activity;

    GetCodeClickListener(RetrievePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The running task is kept in recoverTask. The lookup needs only the account name.
        activity.recoverTask = new PhoneLookupTask(activity).execute(activity.accountName);
    }
}
