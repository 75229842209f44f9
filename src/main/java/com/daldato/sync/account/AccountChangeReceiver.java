package com.daldato.sync.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the account module's login and logout broadcasts and has the sync app load the account
 * that AccountClient now holds.
 */
public class AccountChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Passes the application context because the receiver's context is valid only during this
        // call.
        Context app = context.getApplicationContext();
        SyncAccountManager.getInstance(app).reloadAccount(app, null);
    }
}
