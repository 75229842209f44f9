/*
 * Background thread that sleeps three seconds, then posts message 54 to the main handler. An
 * interrupt during the sleep skips the message.
 */
package com.daldato.sync.ui;

class DelayedMessageThread extends Thread {
    final AnimationEndListener owner;

    DelayedMessageThread(AnimationEndListener listener) {
        owner = listener;
    }

    @Override
    public void run() {
        super.run();
        try {
            sleep(3000);
            owner.owner.ui.mainHandler.sendEmptyMessage(54);
        } catch (InterruptedException e) {
        }
    }
}
