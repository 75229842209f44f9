/*
 * Fetches the account names from the account client on a background thread. In reload-only mode it
 * caches them on the manager, with an empty array standing in for null, and returns without a
 * handler message. Otherwise it sends the list and then the loaded message. An exception skips
 * this and sends the failure message instead.
 */
package com.daldato.sync.account;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.prilelor.client.api.NebulaException;
import com.daldato.sync.utils.MiscUtil;

class AccountLoadTask extends AsyncTask<String, Void, String[]> {
    final SyncAccountManager owner;

    private boolean reloadOnly = false;
    private Context context;
    private Handler handler;

    public AccountLoadTask(SyncAccountManager owner, Context context, Handler handler,
            boolean reloadOnly) {
        this.owner = owner;
        this.context = context;
        this.handler = handler;
        this.reloadOnly = reloadOnly;
    }

    @Override
    protected String[] doInBackground(String... params) {
        boolean loaded = false;
        String[] accounts = null;

        try {
            accounts = owner.accountClient.getAccounts();
            loaded = true;
            // startLoadAccounts uses this mode to fill the cache that startAccountLoad later sends
            // directly.
            if (reloadOnly) {
                owner.accountNames = accounts == null ? new String[0] : accounts;
                return accounts;
            }
            owner.sendAccountList(handler, accounts);
        } catch (NebulaException e) {
        } catch (Exception e) {
        }

        if (loaded) {
            MiscUtil.sendWhat(handler, SyncAccountManager.MSG_ACCOUNTS_LOADED, -1);
        } else {
            MiscUtil.sendWhat(handler, SyncAccountManager.MSG_ACCOUNT_LOAD_FAILED, -1);
        }

        return accounts;
    }

    @Override
    protected void onPostExecute(String[] result) {
        onAccountsLoaded(result);
    }

    /**
     * Empty hook that runs on the UI thread with the fetched array, or with null after a failure.
     */
    protected void onAccountsLoaded(String[] accounts) {
    }

}
