package com.daldato.core.worker;

import android.content.Context;
import android.content.Intent;

/** Hands ConnectivityReceiver's broadcasts to StatController as upload messages. */
class ConnectivityWatcher {

    final Object lock = new Object();

    private final StatController controller;

    ConnectivityWatcher(StatController controller, Context context) {
        this.controller = controller;
    }

    void start() {
        ConnectivityReceiver.watcher = this;
    }

    /** A network came or went: each store is sent if its network is there. */
    static void handleConnectivityChange(ConnectivityWatcher watcher, Intent intent) {
        // Two messages, always in this order: store "r" first, then store "o" if due over Wi-Fi.
        watcher.controller.handler.sendEmptyMessage(0);
        watcher.controller.handler.sendEmptyMessage(1);
    }

    static void handleSendOffline(ConnectivityWatcher watcher, Intent intent) {
        watcher.controller.handler.sendEmptyMessage(2);
    }
}
