package com.daldato.account;

import android.os.AsyncTask;
import android.text.TextUtils;

/**
 * Base class for all tasks related to BindingPhone
 * 
 */
abstract class BindTask extends AsyncTask<Void, Integer, Integer> {
    protected String accountName = null;

    final BindPhoneManager manager;

    public BindTask(BindPhoneManager manager, String accountName) {
        super();
        this.manager = manager;
        // Empty names are rejected too, though the exception type says null.
        if (TextUtils.isEmpty(accountName)) {
            throw new NullPointerException("Account Name Can't be NULL");
        }
        this.accountName = accountName;
    }

    /**
     * True while not cancelled and still on the manager's current account; callers act only when
     * this holds.
     */
    protected boolean isStale() {
        return !isCancelled() && TextUtils.equals(accountName, manager.currentAccount);
    }
}
