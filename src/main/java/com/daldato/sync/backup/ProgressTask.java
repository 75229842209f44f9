/*
 * Simulates backup progress for the owner's handler until cancelled. Each second it sends a
 * message with what 4 and a bundle holding the current value, total 100 and type 9. Progress
 * climbs by 5 and is held at 99, so the twentieth message shows 99, not 100.
 */
package com.daldato.sync.backup;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

class ProgressTask extends AsyncTask<Void, Integer, Void> {

    final BackupOperationHandler owner;
    private boolean running = true;
    private int progress = 0;

    ProgressTask(BackupOperationHandler owner) {
        this.owner = owner;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // With no handler the task returns at once and sends nothing.
            if (owner.handler != null) {
                while (running) {
                    progress += 5;
                    if (progress > 99) {
                        progress = 99;
                    }
                    Message message = new Message();
                    message.what = 4;
                    Bundle bundle = new Bundle();
                    bundle.putInt("progress_current", progress);
                    bundle.putInt("progress_total", 100);
                    bundle.putInt("progress_type", 9);
                    message.setData(bundle);
                    owner.handler.sendMessage(message);
                    Thread.sleep(1000);
                    // cancel(true) during the sleep ends the loop through the catch instead, which
                    // also resets progress to 0.
                    if (isCancelled()) {
                        progress = 0;
                        running = false;
                    }
                }
            }
        } catch (InterruptedException e) {
            progress = 0;
        }
        return null;
    }
}
