package com.daldato.account.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Clears the new-password error of whichever screen it watches.
 */
class NewPasswordWatcher implements TextWatcher {

    /**
     * Exactly one of these two fields is non-null, and which one is fixed by the constructor used.
     */
    final ChangePasswordActivity changeActivity;

    final RetrievePasswordActivity retrieveActivity;

    NewPasswordWatcher(ChangePasswordActivity activity) {
        this.changeActivity = activity;
        this.retrieveActivity = null;
    }

    NewPasswordWatcher(RetrievePasswordActivity activity) {
        this.changeActivity = null;
        this.retrieveActivity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (changeActivity != null) {
            changeActivity.hideNewPasswordError();
        } else {
            // Reached only when built for RetrievePasswordActivity, so retrieveActivity is
            // non-null here.
            retrieveActivity.hidePasswordError();
        }
    }
}
