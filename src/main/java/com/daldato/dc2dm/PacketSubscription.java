package com.daldato.dc2dm;

import com.daldato.dc2dm.packet.Packet;

/**
 * A handler with its optional filter; a null filter passes every packet.
 */
class PacketSubscription {
    private final PacketHandler handler;
    private final PacketFilter filter;

    PacketSubscription(PacketHandler handler, PacketFilter filter) {
        this.handler = handler;
        this.filter = filter;
    }

    /**
     * Runs the handler on the caller's thread, and only for packets the filter accepts.
     */
    void dispatch(Packet packet) {
        if (filter == null || filter.accept(packet)) {
            handler.onPacket(packet);
        }
    }
}
