/*
 * Runnable that updates the settings screen's password display: true calls showPasswordUnbound,
 * and false calls showPasswordBound.
 */
package com.daldato.sync.ui;

class SettingRunnable implements Runnable {

    final SettingActivity activity;

    final boolean enabled;

    SettingRunnable(SettingActivity activity, boolean enabled) {
        this.activity = activity;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        if (enabled) {
            activity.showPasswordUnbound();
        }
        else {
            activity.showPasswordBound();
        }
    }
}
