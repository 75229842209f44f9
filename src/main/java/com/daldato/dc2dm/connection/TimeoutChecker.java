/*
 * Background thread that watches the oldest pending packet of one connection and reports it once
 * it has waited longer than the configured connect timeout. With nothing pending, it blocks on
 * waitLock until a write wakes it. Between checks it sleeps one timeout period.
 */
package com.daldato.dc2dm.connection;

class TimeoutChecker extends Thread {
    private volatile boolean stopRequested;
    final PushConnection connection;

    TimeoutChecker(PushConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        while (!stopRequested) {
            // The timeout is read again on each pass, so a config change applies on the next
            // check.
            long timeout = connection.config.getConnectTimeout();
            PacketEntry pe = connection.peekPending();

            if (pe != null) {
                if (System.currentTimeMillis() - pe.receivedTime > timeout) {
                    connection.reportTimeout(pe.packet);
                    // The thread ends after its first report; only a new connect starts another
                    // checker.
                    break;
                }
            } else {
                try {
                    synchronized (connection.waitLock) {
                        connection.waitLock.wait();
                    }
                } catch (InterruptedException e) {
                }
            }

            // requestStop together with interrupt from closeConnection or connect skips this sleep
            // and ends the loop.
            if (!stopRequested) {
                try {
                    sleep(timeout);
                } catch (InterruptedException e) {
                }
            }

        }
    }

    public void requestStop(boolean flag) {
        this.stopRequested = flag;
    }

}
