package com.daldato.dc2dm.connection;

/**
 * One push server: host and port.
 */
public class ServerAddress {
    public final String host;
    public final int port;

    /**
     * Both fields are final, so an address never changes once made.
     */
    public ServerAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }
}
