package com.daldato.dc2dm.packet;

/**
 *
 * This class represents a text message packet addressed to a package.
 *
 */
final public class MessagePacket extends Packet {
    /**
     * The wire type name is "TextPacket", which differs from the class name.
     */
    public static final String TYPE = "TextPacket";
	
	public String pkg_name;
	
	public String data;
	
	public String msg_id;
	
	@Override
    protected String getPacketType() {
	    return TYPE;
    }

}
