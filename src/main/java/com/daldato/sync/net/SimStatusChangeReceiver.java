package com.daldato.sync.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears SIM state changes and registers with the push service again for the new SIM.
 */
public class SimStatusChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new Thread(new DelayedPushTask(this, context)).start();
    }
}
