/*
 * Lazily created shared object that reports whether NebulaManager currently has a client and can
 * ask it to fetch the client again.
 */
package com.daldato.sync.net;

import android.content.Context;

public class NetworkManager {
    private final String tag = "NetworkManager";
    private Context context;
    private NebulaManager nebula;
    private boolean ready = false;

    private static NetworkManager instance = null;

    public NetworkManager(Context context) {
        this.context = context;
        nebula = NebulaManager.getInstance(context);

        // The constructor's answer is only a starting value, which isReady overwrites on each
        // call.
        ready = nebula.isConnected();
    }

    public static NetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkManager(context);
        }

        return instance;
    }

    public void refresh() {
        nebula.refreshClient();
    }

    public boolean isReady() {
        // Rechecked on every call, so a later disconnect is seen here.
        boolean check = nebula != null ? nebula.isConnected() : false;
        ready = check;

        return ready;
    }
}
