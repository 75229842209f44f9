/*
 * Registered response packet whose int code and string data fromJson fills from primitive JSON
 * values.
 */
package com.daldato.dc2dm.packet;

public final class ResponsePacket extends Packet {
    public static final String TYPE = "ResponsePacket";

	/**
	 * The response code
	 */
	public int code;
	
	public String data;

	@Override
    protected String getPacketType() {
	    return TYPE;
    }
}
