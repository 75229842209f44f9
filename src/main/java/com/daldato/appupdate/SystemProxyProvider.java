/*
 * Supplies UpdateManager with the platform's default proxy. A host is reported only while the
 * active network is mobile data; on any other network type, or with no active network, the host is
 * null. The port is returned without checking the network.
 */
package com.daldato.appupdate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

class SystemProxyProvider implements ProxyProvider {
    final UpdateManager manager;

    SystemProxyProvider(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public String getProxyHost() {
        ConnectivityManager cm = (ConnectivityManager) manager.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = cm.getActiveNetworkInfo();

        if (active != null && active.getType() == ConnectivityManager.TYPE_MOBILE) {
            return Proxy.getDefaultHost();
        } else {
            return null;
        }

    }

    @Override
    public int getProxyPort() {
        return Proxy.getDefaultPort();
    }
}
