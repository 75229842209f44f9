/*
 * When run, makes sure the SyncManager singleton exists for the service and discards the returned
 * instance.
 */
package com.daldato.sync;

class ManagerInitRunnable implements Runnable {

    final SyncServiceT service;

    ManagerInitRunnable(SyncServiceT service) {
        this.service = service;
    }

    @Override
    public void run() {
        SyncManager.getInstance(service);
    }
}
