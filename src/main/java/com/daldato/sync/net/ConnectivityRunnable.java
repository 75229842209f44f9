/*
 * Carries one broadcast's context and intent to a background thread, where it first updates the
 * sync state and then rebinds the account clients.
 */
package com.daldato.sync.net;

import android.content.Context;
import android.content.Intent;

class ConnectivityRunnable implements Runnable {
    final ConnectivityChangeReceiver receiver;
    final Context context;
    final Intent intent;

    ConnectivityRunnable(ConnectivityChangeReceiver connectivityChangeReceiver, Context context, Intent intent) {
        this.receiver = connectivityChangeReceiver;
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void run() {
        receiver.checkSyncState(context);
        receiver.syncOnConnect(context, intent);
    }

}
