/*
 * Runnable that, when run, calls RequestQueue.runSyncAllTypes with the queue and Handler given at
 * construction.
 */
package com.daldato.sync.worker;

import android.os.Handler;

class HandlerRunnable implements Runnable {
    final RequestQueue syncer;

    final Handler handler;

    HandlerRunnable(RequestQueue syncer, Handler handler) {
        this.syncer = syncer;
        this.handler = handler;
    }

    @Override
    public void run() {
        RequestQueue.runSyncAllTypes(syncer, handler);
    }
}
