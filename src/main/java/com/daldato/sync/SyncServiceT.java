package com.daldato.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The background sync service: creating it creates the SyncManager, whose observers sync each
 * type when the phone's data changes.
 */
public class SyncServiceT extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        new Thread(new ManagerInitRunnable(this)).start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
