/*
 * Runs forced (mode 2) syncs of all four types in the order 0, 2, 1, 3 on the executing thread.
 */
package com.daldato.sync;

class SyncAllRunnable implements Runnable {

    final SyncManager manager;

    SyncAllRunnable(SyncManager m) {
        manager = m;
    }

    @Override
    public void run() {
        manager.performSync(0, 2);
        manager.performSync(2, 2);
        manager.performSync(1, 2);
        manager.performSync(3, 2);
    }

}
