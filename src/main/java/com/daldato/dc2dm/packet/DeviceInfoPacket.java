/*
 * Client packet describing the device, OS, screen and network, sent as plain public fields that
 * Packet.toJson serializes.
 */
package com.daldato.dc2dm.packet;

final public class DeviceInfoPacket extends ClientPacket {
    public static final String TYPE = "DeviceInfoPacket";
    /**
     * Serialized as 1.0.0 unless a caller overwrites it.
     */
    public String client_ver = "1.0.0";

	public String hwid;
	public int phone_type;
	public int network_type;

	public String os_ver;
	public String dpi;
	public String resolution;

	public String wifi_mac;
	public String bt_mac;

	public String imei;
	public String imsi;
	public String sn;

	@Override
    protected String getPacketType() {
	    return TYPE;
    }
}
