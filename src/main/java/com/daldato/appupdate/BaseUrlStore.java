package com.daldato.appupdate;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Properties;

/**
 * The update server's base URL: UPDATE_SERVER_URL of the asset servers.properties unless
 * setBaseUrl overrides it; and the proxy the server is reached through.
 */
class BaseUrlStore {
    private final Context context;
    private String baseUrl = null;
    private ProxyProvider proxyProvider = null;

    BaseUrlStore(Context context) {
        this.context = context;
    }

    void setProxyProvider(ProxyProvider proxyProvider) {
        this.proxyProvider = proxyProvider;
    }

    /**
     * A non-null value skips the asset. Null makes the next getBaseUrl read the asset again.
     */
    void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    String getBaseUrl() {
        // Read lazily and cached. If the asset is missing or unreadable, getProperty gives null,
        // so null is returned and the next call tries again.
        if (baseUrl == null) {
            Properties servers = new Properties();
            try {
                InputStream in = context.getAssets().open("servers.properties");
                servers.load(in);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            baseUrl = servers.getProperty("UPDATE_SERVER_URL");
        }
        return baseUrl;
    }

    HttpURLConnection openConnection(String url) throws IOException {
        // With no provider, or a provider whose host is null, the connection is direct.
        String host = proxyProvider == null ? null : proxyProvider.getProxyHost();
        if (host == null) {
            return (HttpURLConnection) new URL(url).openConnection();
        }
        // The port is read only when a host is present.
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, proxyProvider.getProxyPort()));
        return (HttpURLConnection) new URL(url).openConnection(proxy);
    }
}
