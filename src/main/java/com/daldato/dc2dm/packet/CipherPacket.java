/*
 * Client packet carrying pub_id and secure_key; its constructor clears use_ssl, which Packet's
 * initializer sets true.
 */
package com.daldato.dc2dm.packet;

public final class CipherPacket extends ClientPacket {
    public static final String TYPE = "CipherPacket";
	public String pub_id;
	
	public String secure_key;

	public CipherPacket() {
		use_ssl = false;
	}

	@Override
    protected String getPacketType() {
	    return TYPE;
    }
}
