/*
 * Watches the call log on the observer handler and starts a forced sync of type 1 for each change.
 */
package com.daldato.sync;

import android.database.ContentObserver;
import android.os.Handler;

class CallLogObserver extends ContentObserver {

    final SyncManager manager;

    CallLogObserver(SyncManager m, Handler handler) {
        super(handler);
        manager = m;
    }

    @Override
    public void onChange(boolean selfChange) {
        manager.syncForced(1);
    }
}
