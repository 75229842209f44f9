/*
 * Pairs a packet that awaits a reply with the time it was queued, for the timeout check.
 */
package com.daldato.dc2dm.connection;

import com.daldato.dc2dm.packet.Packet;

class PacketEntry {
    public Packet packet;

    public long receivedTime;
}
