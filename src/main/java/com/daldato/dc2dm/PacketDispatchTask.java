/*
 * Delivers one packet to each subscription in the reader's listener map, on the dispatcher thread;
 * handlers added or removed during the loop may or may not be reached.
 */
package com.daldato.dc2dm;

import com.daldato.dc2dm.packet.Packet;

import java.util.Iterator;

/**
 * task to dispatch push packet to listeners
 */
class PacketDispatchTask implements Runnable {
    final PacketReader owner;
    private Packet packet;

    PacketDispatchTask(PacketReader owner, Packet packet) {
        this.owner = owner;
        this.packet = packet;
    }

    @Override
    public void run() {
        for (Iterator it = owner.listeners.values().iterator(); it.hasNext(); ) {
            PacketSubscription sub = (PacketSubscription)it.next();
            sub.dispatch(this.packet);
        }
    }
}
