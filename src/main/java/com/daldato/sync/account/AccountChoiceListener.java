/*
 * Turns a tap in the account chooser into the next sign-in step. The dialog closes first. A real
 * account name then starts a background login through the manager, while the appended extra entry
 * or an empty name opens the account settings screen.
 */
package com.daldato.sync.account;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;

class AccountChoiceListener implements DialogInterface.OnClickListener {
    final SyncAccountManager owner;

    final int otherIndex;
    final String[] accounts;
    final Context context;
    final Handler handler;

    AccountChoiceListener(SyncAccountManager owner, int otherIndex, String[] accounts, Context context, Handler handler) {
        this.owner = owner;
        this.otherIndex = otherIndex;
        this.accounts = accounts;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        String accountName = null;
        // otherIndex is the length of the original list, so the extra last entry gives a null
        // name.
        if (which == otherIndex) {
            accountName = null;
        } else {
            accountName = accounts[which];
        }

        if (TextUtils.isEmpty(accountName)) {
            owner.launchAccountIntent(context, "");
        } else { // log in to the chosen account
            owner.startLogin(context, handler, accountName);
        }
    }
}
