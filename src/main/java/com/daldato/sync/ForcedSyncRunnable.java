/*
 * When run, performs a forced (mode 2) sync of the stored type; SyncManager.syncForced runs one on
 * a new thread.
 */
package com.daldato.sync;

class ForcedSyncRunnable implements Runnable {

    final SyncManager manager;
    final int syncType;

    ForcedSyncRunnable(SyncManager m, int type) {
        manager = m;
        syncType = type;
    }

    @Override
    public void run() {
        manager.performSync(syncType, 2);
    }

}
