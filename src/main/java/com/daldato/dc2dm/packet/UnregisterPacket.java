/*
 * Package packet for unregistering, with no entry in Packet's type map.
 */
package com.daldato.dc2dm.packet;

final public class UnregisterPacket extends PackagePacket {
    public static final String TYPE = "UnRegisterPacket";


    @Override
    protected String getPacketType() {
	    return TYPE;
    }
}
