package com.daldato.dc2dm.connection;

import com.daldato.dc2dm.packet.Packet;

/**
 * Told what the packet writer did with each packet.
 */
public interface WriterListener {
    /** The packet was written; null stands for a keep-alive. */
    public void onPacketWritten(Packet packet);

    /** The packet was dropped unsent (65537: the writer closed first). */
    public void onPacketDropped(Packet packet, int resultCode);

    /** Writing failed: 131073 IO, 196609 internal, 196612 server error. */
    public void onWriteError(Packet packet, int errorCode);
}
