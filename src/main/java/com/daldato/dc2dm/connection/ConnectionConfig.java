package com.daldato.dc2dm.connection;

import android.content.Context;

import com.daldato.dc2dm.proxy.ProxyConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.net.SocketFactory;

/**
 * Push connection settings. The servers come from PUSH_SERVERS (host:port, comma-separated) in
 * the app's asset servers.properties.
 */
public class ConnectionConfig {
    /**
     * One entry per comma-separated item of PUSH_SERVERS, in the same order.
     */
    private final ServerAddress[] servers;
    private ServerAddress currentServer;

    public ConnectionConfig(Context context) {
        Properties settings = new Properties();
        // A missing or unreadable asset leaves settings empty. The error is only printed.
        try (InputStream in = context.getAssets().open("servers.properties")) {
            settings.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String[] list = settings.getProperty("PUSH_SERVERS", "").split(",");
        servers = new ServerAddress[list.length];
        for (int i = 0; i < list.length; i++) {
            String server = list[i].trim();
            // Splits at the last colon, so "a.b:443" gives host "a.b" and port 443.
            int colon = server.lastIndexOf(':');
            servers[i] = new ServerAddress(server.substring(0, colon),
                    Integer.parseInt(server.substring(colon + 1)));
        }
    }

    public int getBufferSize() {
        return 1024;
    }

    /**
     * The connection mode: 1 direct. Mode 2 (frames wrapped in HTTP) is not used.
     */
    public int getConnectionMode() {
        return 1;
    }

    /**
     * The mode is ignored: every mode gets the same list.
     */
    public ServerAddress[] getServers(int mode) {
        return servers;
    }

    public SocketFactory getSocketFactory() {
        return ProxyConfig.noProxy().createSocketFactory();
    }

    public void setCurrentServer(ServerAddress server) {
        currentServer = server;
    }

    /** How long a sent packet waits for its reply, in ms. */
    public long getConnectTimeout() {
        return 30 * 1000L;
    }

    /** Idle time after which the writer sends a keep-alive, in ms. */
    public long getKeepAliveInterval() {
        return 180 * 1000L;
    }
}
