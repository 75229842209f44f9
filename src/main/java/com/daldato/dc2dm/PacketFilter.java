package com.daldato.dc2dm;

import com.daldato.dc2dm.packet.Packet;

/**
 * Chooses which packets a PacketHandler receives.
 */
public interface PacketFilter {
    /**
     * True means the packet goes to the handler.
     */
    public boolean accept(Packet packet);
}
