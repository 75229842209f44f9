package com.daldato.sync;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.daldato.sync.net.ConnectivityChangeReceiver;

/**
 * The background sync service: creating it creates the SyncManager, whose observers sync each
 * type when the phone's data changes. While it runs, network changes switch auto sync and the push
 * connection (ConnectivityChangeReceiver).
 */
public class SyncServiceT extends Service {
    private final ConnectivityChangeReceiver connectivityReceiver = new ConnectivityChangeReceiver();

    @Override
    public void onCreate() {
        super.onCreate();
        // The manager is built on its own thread, so onCreate on the main thread does not wait for
        // it.
        new Thread(new ManagerInitRunnable(this)).start();
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate. Unregistering a receiver that was never
        // registered throws.
        unregisterReceiver(connectivityReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, with a null
        // intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
