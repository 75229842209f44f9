/*
 * Runnable that calls recoverItems on the held activity, on whatever thread runs it.
 */
package com.daldato.sync.ui;

class ConfigRecoverLoadRunnable implements Runnable {

    final ConfigRecoverActivity activity;

    ConfigRecoverLoadRunnable(ConfigRecoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.recoverItems();
    }

}
