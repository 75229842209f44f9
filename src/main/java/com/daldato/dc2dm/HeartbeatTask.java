/*
 * Sends keep-alives through a PacketWriter whenever its last activity is older than the timeout:
 * after a fixed 30-second start delay it loops, sleeping just long enough to reach the next
 * deadline. It reads the writer's closed flag, active thread and last activity time. It stops once
 * the writer closes or moves to a thread other than the one given to setOwnerThread, which must be
 * set before run.
 */
package com.daldato.dc2dm;

/**
 * task to execute heartbeat check
 */
class HeartbeatTask implements Runnable {
    final PacketWriter owner;

    private final long timeoutMs;

    private Thread ownerThread;

    public HeartbeatTask(PacketWriter owner, long timeoutMs) {
        this.owner = owner;
        this.timeoutMs = timeoutMs;
    }

    protected void setOwnerThread(Thread thread) {
        ownerThread = thread;
    }

    @Override
    public void run() {
        long sleepTime = timeoutMs;
        long initialDelay = 30 * 1000L;

        // sleep some time before do first keep-alive sending.
        try {
            Thread.sleep(initialDelay);
        } catch (InterruptedException ie) {
        }

        while (!owner.closed) {
            if (owner.activeThread != ownerThread) {
                break;
            }

            if (Thread.currentThread().isInterrupted()) {
                break;
            }

            long now = System.currentTimeMillis();
            long baseTime = owner.lastActivityTime;
            if ((now - baseTime) >= sleepTime) {
                // over timeout, send alive msg and restart sleeping.
                owner.sendKeepAlive(null);
                sleepTime = timeoutMs;
            } else {
                // restart sleeping.
                sleepTime = timeoutMs - (now - baseTime);
            }

            if (Thread.currentThread().isInterrupted()) {
                break;
            }

            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException ie) {
            }
        }
    }
}
