/*
 * Timer task that, on each scheduled run, asks the operation handler to make sure the push
 * connection is up.
 */
package com.daldato.sync;

import java.util.TimerTask;

class PeriodicSyncTask extends TimerTask {

    final SyncOperationHandler helper;

    PeriodicSyncTask(SyncOperationHandler h) {
        helper = h;
    }

    @Override
    public void run() {
        helper.ensurePushConnected();
    }

}
