/*
 * Apache DefaultHttpClient that routes requests through the system's default proxy when Wi-Fi is
 * off.
 */
package com.daldato.sync.net;

import android.content.Context;
import android.net.Proxy;
import android.net.wifi.WifiManager;

import java.util.ArrayList;

import org.apache.http.HttpHost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class ProxyHttpClient extends DefaultHttpClient {
    private ArrayList entries = new ArrayList();
    private String lastHost = null;

    public ProxyHttpClient(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi on, or with no default proxy host, no proxy is set and connections go direct.
        if (!wifiManager.isWifiEnabled()) {

            String host = Proxy.getDefaultHost();
            if (host != null) {
                int port = Proxy.getDefaultPort();
                HttpHost proxyServer = new HttpHost(host, port);

                HttpParams params = getParams();
                // This key is Apache HttpClient's default-proxy route parameter, read when routes
                // are planned.
                params.setParameter("http.route.default-proxy", proxyServer);
            }
        }
    }

}
