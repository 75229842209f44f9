package com.daldato.core.worker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Manifest receiver for CONNECTIVITY_CHANGE and INTENT_ACTIONS_SEND_OFFLINE; does nothing until
 * the statistics have started (ConnectivityWatcher.start).
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Static and volatile, so a watcher set on another thread is seen here. Until start sets it,
     * broadcasts are dropped.
     */
    static volatile ConnectivityWatcher watcher = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (watcher != null) {
            // Work goes to a separate thread because onReceive runs on the main thread.
            new IntentTask(this, intent).start();
        }
    }
}
