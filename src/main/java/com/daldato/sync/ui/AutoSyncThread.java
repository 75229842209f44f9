/*
 * Waits about three seconds, then, if an update check is due and prompting is allowed, records the
 * check time and requests an update.
 */
package com.daldato.sync.ui;

class AutoSyncThread extends Thread {
    final DXSyncUI ui;

    AutoSyncThread(DXSyncUI ui) {
        this.ui = ui;
    }

    @Override
    public void run() {
        super.run();

        try {
            sleep(3000);
        } catch (InterruptedException e) {
            // ignore
        }

        if (ui.autoUpdate.shouldCheckUpdate() && ui.autoUpdate.shouldPromptAgain()) {
            ui.autoUpdate.saveLastCheckTime();
            ui.autoUpdate.requestUpdate();
        }
    }
}
