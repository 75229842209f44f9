/*
 * Watches the SMS and mms-sms thread URIs that SyncManager registers it for and starts a forced
 * sync of type 2 on each change.
 */
package com.daldato.sync;

import android.database.ContentObserver;
import android.os.Handler;

class MmsObserver extends ContentObserver {

    final SyncManager manager;

    MmsObserver(SyncManager m, Handler handler) {
        super(handler);
        manager = m;
    }

    @Override
    public void onChange(boolean selfChange) {
        manager.syncForced(2);
    }

}
