/*
 * Packet type with no fields, registered in Packet's map so fromJson can rebuild it.
 */
package com.daldato.dc2dm.packet;

public class HeartbeatPacket extends Packet {
    public static final String TYPE = "HeartbeatPacket";
	
	@Override
    protected String getPacketType() {
	    return TYPE;
    }
}
