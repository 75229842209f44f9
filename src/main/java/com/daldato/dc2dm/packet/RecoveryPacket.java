/*
 * Client packet sent without SSL; reset_secret_key starts true and is serialized like any other
 * public field.
 */
package com.daldato.dc2dm.packet;

public final class RecoveryPacket extends ClientPacket {
    public static final String TYPE = "RecoveryPacket";

	public boolean reset_secret_key = true;
	
	public RecoveryPacket() {
		use_ssl = false;
	}

	@Override
    protected String getPacketType() {
	    return TYPE;
    }
}
