/*
 * Gives the owning controller a handler bound to this thread's message loop, which then runs.
 */
package com.daldato.core.worker;

import android.os.Looper;

class LooperThread extends Thread {

    final StatController owner;

    LooperThread(StatController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Looper.prepare();
        owner.handler = new MessageHandler(owner);
        Looper.loop();
    }
}
