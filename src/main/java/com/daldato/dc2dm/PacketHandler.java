package com.daldato.dc2dm;

import com.daldato.dc2dm.packet.Packet;

/**
 * Callback class for receiving packets.
 */
public interface PacketHandler {
    /**
     * Invoked with received Packets.
     * 
     * @param packet received packet
     */
    public void onPacket(Packet packet);
}
