/*
 * Refreshes the contact, call log and SMS rows after a 100 ms pause. For each row it starts a
 * local count load and a count update with both flags true, and each start runs on its own thread.
 */
package com.daldato.sync.ui;

/**
 * 刷新所有状态的runnable
 * 
 */
class RefreshAllRunnable implements Runnable {

    final DXSyncUI ui;

    RefreshAllRunnable(DXSyncUI ui) {
        this.ui = ui;
    }

    @Override
    public void run() {
        try {
            // An interrupt only cuts the pause short; the refresh still runs.
            Thread.sleep(100);
        }
        catch (InterruptedException e) {
        }
        ui.contactRow.startSyncWorker();
        ui.contactRow.startSyncWithFlags(true, true);

        ui.callLogRow.startSyncWorker();
        ui.callLogRow.startSyncWithFlags(true, true);

        ui.smsRow.startSyncWorker();
        ui.smsRow.startSyncWithFlags(true, true);
    }

}
