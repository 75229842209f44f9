package com.daldato.dc2dm.packet;

import java.util.Map;

public abstract class ClientPacket extends Packet {
	/**
	 * Free-form map. On parse, nested numbers become Integer, Long or Double values.
	 */
	public Map extra;
}
