package com.daldato.core.net;

import android.content.Context;
import android.content.Intent;

import com.daldato.core.worker.StatConfig;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/**
 * Told by StatService when the device's ids or profile change: checks on a ProbeThread that the
 * statistics server can be reached, and then asks for the waiting statistics to be sent.
 */
public class ConnectionProbe {

    public static final String ACTION_SEND_OFFLINE = "com.daldato.dxservices.stat.INTENT_ACTIONS_SEND_OFFLINE";

    /**
     * Holds the application context, so the singleton keeps no activity alive.
     */
    private static ConnectionProbe instance;

    private final Context context;

    volatile boolean reachable;

    /**
     * Read once, when the singleton is created. Later changes to the asset are not seen.
     */
    final String target;

    private ConnectionProbe(Context context) {
        this.context = context;
        this.target = StatConfig.getServerUrl(context);
    }

    public static synchronized ConnectionProbe getInstance(Context context) {
        if (instance == null) {
            instance = new ConnectionProbe(context.getApplicationContext());
        }
        return instance;
    }

    public void onProfileChanged() {
        new ProbeThread(this).start();
    }

    public void onDeviceIdChanged() {
        new ProbeThread(this).start();
    }

    /** True when a TCP connection to the URL's host and port opens within 10 s. */
    boolean checkReachable(String url) {
        try {
            URL u = new URL(url);
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(u.getHost(), u.getPort() < 0 ? u.getDefaultPort() : u.getPort()), 10000);
            } finally {
                // The socket is closed whether or not the connect succeeded.
                socket.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    void onReachable() {
        // ConnectivityReceiver handles this action, but only after ConnectivityWatcher.start.
        context.sendBroadcast(new Intent(ACTION_SEND_OFFLINE));
    }
}
