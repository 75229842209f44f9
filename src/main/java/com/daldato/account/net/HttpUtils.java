/*
 * Builds Apache HTTP clients and chooses a proxy for them. getProxyHost returns the system proxy
 * only when the active network is not Wi-Fi and both a host and a positive port are set; otherwise
 * it returns null. createHttpClient applies that proxy, if any, together with the fixed timeouts.
 */
package com.daldato.account.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpUtils
{
    public static HttpParams createHttpParams(HttpHost proxy)
    {
        HttpParams params = new BasicHttpParams();
        if (null != proxy)
        {
            ConnRouteParams.setDefaultProxy(params, proxy);
        }

        // 15 * 1000 ms, so 15 seconds each to connect and to wait for data.
        HttpConnectionParams.setConnectionTimeout(params, 15 * 1000);
        HttpConnectionParams.setSoTimeout(params, 15 * 1000);
        HttpConnectionParams.setTcpNoDelay(params, true);

        return params;
    }

    public static HttpClient createHttpClient(Context context, HttpHost proxy)
    {
        HttpParams params = createHttpParams(proxy);

        HttpClient result = new DefaultHttpClient(params);

        return result;
    }

    public static HttpHost getProxyHost(Context context)
    {
        boolean shouldUseProxy = false;
        String proxyHost = null;
        int proxyPort = -1;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service or no active network, no proxy is used.
        NetworkInfo info = (null == cm) ? null : cm.getActiveNetworkInfo();
        if ((null != info) && (info.getType() != ConnectivityManager.TYPE_WIFI))
        {
            proxyHost = Proxy.getHost(context);
            proxyPort = Proxy.getPort(context);
            shouldUseProxy = (null != proxyHost) && (proxyPort > 0);
        }

        return shouldUseProxy ? new HttpHost(proxyHost, proxyPort) : null;
    }

}
