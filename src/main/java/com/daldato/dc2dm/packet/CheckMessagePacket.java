/*
 * Packet type with no fields and no entry in Packet's type map.
 */
package com.daldato.dc2dm.packet;

public class CheckMessagePacket extends Packet {
    public static final String TYPE = "CheckMessagePacket";

	@Override
    protected String getPacketType() {
	    return TYPE;
    }

}
