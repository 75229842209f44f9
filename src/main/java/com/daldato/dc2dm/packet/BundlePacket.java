/*
 * Carries a list of nested packets and a more flag; fromJson rebuilds the list entries as packets.
 */
package com.daldato.dc2dm.packet;

import java.util.List;

public class BundlePacket extends Packet {
    public static final String TYPE = "BundlePacket";
	public boolean more;
	
	public List packets;
	
	@Override
    protected String getPacketType() {
	    return TYPE;
    }
	
}
