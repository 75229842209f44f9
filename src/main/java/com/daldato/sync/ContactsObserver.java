/*
 * Watches contact data and hands each change to a ContactsChangeRunnable on a new thread, unless
 * the manager's lastSyncTime shows a sync under two seconds ago.
 */
package com.daldato.sync;

import android.database.ContentObserver;
import android.os.Handler;

class ContactsObserver extends ContentObserver {

    final SyncManager manager;

    ContactsObserver(SyncManager m, Handler handler) {
        super(handler);
        manager = m;
    }

    @Override
    public void onChange(boolean selfChange) {
        // ignore changes within two seconds of the last sync
        if (System.currentTimeMillis() - 2000L >= manager.lastSyncTime) {
            new Thread(new ContactsChangeRunnable(ContactsObserver.this)).start();
        }
    }

}
