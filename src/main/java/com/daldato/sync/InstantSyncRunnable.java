/*
 * When run, performs an instant (mode 1) sync of the stored type; SyncManager.syncInstant runs one
 * on a new thread.
 */
package com.daldato.sync;

class InstantSyncRunnable implements Runnable {

    final SyncManager manager;
    final int syncType;

    InstantSyncRunnable(SyncManager m, int type) {
        manager = m;
        syncType = type;
    }

    @Override
    public void run() {
        manager.performSync(syncType, 1);
    }

}
