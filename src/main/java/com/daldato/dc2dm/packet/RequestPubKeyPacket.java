/*
 * Client packet with no fields whose constructor turns off use_ssl; Packet's type map has no entry
 * for it.
 */
package com.daldato.dc2dm.packet;

public final class RequestPubKeyPacket extends ClientPacket {
    public static final String TYPE = "RequestPubkeyPacket";
	
	public RequestPubKeyPacket() {
		use_ssl = false;
	}

	@Override
    protected String getPacketType() {
	    return TYPE;
    }
}
