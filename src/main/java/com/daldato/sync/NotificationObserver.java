/*
 * Watches the note URI and, on each change, records the change time in the manager before starting
 * a forced sync of type 3.
 */
package com.daldato.sync;

import android.database.ContentObserver;
import android.os.Handler;

class NotificationObserver extends ContentObserver {

    final SyncManager manager;

    NotificationObserver(SyncManager m, Handler handler) {
        super(handler);
        manager = m;
    }

    @Override
    public void onChange(boolean selfChange) {
        manager.lastNotifyTime = System.currentTimeMillis();
        manager.syncForced(3);
    }
}
