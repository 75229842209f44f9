/*
 * Signs in to one account on a background thread. An empty name opens the account settings screen.
 * Otherwise a token is requested and the device is registered with it. On success it sends the
 * finish message, switches the manager to the account, stores the token and reports success.
 * Without a token, or if registration fails, it sends the finish message and opens settings with
 * the name filled in.
 */
package com.daldato.sync.account;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.daldato.account.TypedName;
import com.daldato.sync.utils.MiscUtil;

class LoginTask extends AsyncTask<String, Void, Integer> {
    final SyncAccountManager owner;

    private Context context;
    private Handler handler;
    private String accountName;

    public LoginTask(SyncAccountManager owner, Context context, Handler handler, String accountName) {
        this.owner = owner;
        this.context = context;
        this.handler = handler;
        this.accountName = accountName;
    }

    @Override
    protected Integer doInBackground(String... params) {
        int result = 0;

        // login to a specific account
        if (TextUtils.isEmpty(accountName)) {
            owner.launchAccountIntent(context, "");
            result = 0;
        } else { // log in to the given account
            TypedName account = new TypedName(accountName, "com.daldato.account");
            String token = owner.requestToken(account);

            // the account must be verified with its token
            if (token != null && owner.verifyAccount(context, account, token)) {
                MiscUtil.sendWhat(handler, SyncAccountManager.MSG_ACCOUNT_LOAD_FINISH, -1);
                // switchAccount reinitialises the sync services only when the name differs from
                // the current account; the token is stored just after.
                owner.switchAccount(context, handler, account);
                owner.setToken(token);
                MiscUtil.sendWhat(handler, SyncAccountManager.MSG_LOGIN_SUCCEED, -1);
            } else {
                MiscUtil.sendWhat(handler, SyncAccountManager.MSG_ACCOUNT_LOAD_FINISH, -1);
                owner.launchAccountIntent(context, accountName);
            }
            // The result is 0 on every path, so onLoginResult cannot tell success from failure.
            result = 0;

        }

        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        onLoginResult(result);
    }

    protected void onLoginResult(Integer result) {
    }

}
