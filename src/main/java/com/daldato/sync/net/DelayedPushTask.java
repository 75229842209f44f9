package com.daldato.sync.net;

import android.content.Context;

import com.daldato.account.device.DeviceManager;
import com.daldato.sync.push.PushManager;

/**
 * Refreshes the device manager and registers for push after a short pause, off the caller's thread.
 */
class DelayedPushTask implements Runnable {
    final SimStatusChangeReceiver receiver;
    final Context context;

    DelayedPushTask(SimStatusChangeReceiver simStatusChangeReceiver, Context context) {
        this.receiver = simStatusChangeReceiver;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            // Waits one second before resetting; an interrupt skips both the reset and the
            // registration.
            Thread.sleep(1 * 1000);
            DeviceManager.getInstance(context).refresh();

            /* register with the push service */
            PushManager.getInstance().register(context);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

}
