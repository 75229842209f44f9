/*
 * Registration request whose equality and hash depend only on api_key, pkg_name and extra, so the
 * per-instance id, ack and use_ssl are ignored.
 */
package com.daldato.dc2dm.packet;

final public class RegisterPacket extends PackagePacket {
    public static final String TYPE = "RegisterPacket";

    @Override
    protected String getPacketType() {
	    return TYPE;
    }

    @Override
    public int hashCode() {
        // Combines the fields with the 31 multiplier. A null field counts as 0, which matches
        // equals treating two nulls as equal.
        int result = pkg_name != null ? pkg_name.hashCode() : 0;
        result = 31 * result + (api_key != null ? api_key.hashCode() : 0);
        result = 31 * result + (extra != null ? extra.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class comparison means an UnregisterPacket with the same fields is never
        // equal.
        if (o == null || getClass() != o.getClass()) return false;

        PackagePacket that = (PackagePacket) o;

        if (api_key != null ? !api_key.equals(that.api_key) : that.api_key != null) return false;
        if (pkg_name != null ? !pkg_name.equals(that.pkg_name) : that.pkg_name != null) return false;
        if (extra != null ? !extra.equals(that.extra) : that.extra != null) return false;
        return true;
    }
}
