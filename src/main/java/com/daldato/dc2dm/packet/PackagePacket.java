package com.daldato.dc2dm.packet;

/**
 * Packets related to an API key and package name, such as RegisterPacket and
 * UnregisterPacket.
 * 
 */
public abstract class PackagePacket extends ClientPacket {
	/**
	 * Shared by register and unregister packets. RegisterPacket compares these fields in equals.
	 */
	public String api_key;
	public String pkg_name;
}
