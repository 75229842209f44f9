/*
 * Checks the owner's target on a separate thread, stores the result in the owner, and notifies it
 * on success.
 */
package com.daldato.core.net;

class ProbeThread extends Thread {

    final ConnectionProbe owner;

    ProbeThread(ConnectionProbe owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.reachable = owner.checkReachable(owner.target);
        if (owner.reachable) {
            owner.onReachable();
        }
    }
}
