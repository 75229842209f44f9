/*
 * Reads the device's connectivity state and points a NebulaClient at a given HTTP host.
 */
package com.daldato.sync.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.daldato.account.net.HttpUtils;
import com.prilelor.client.api.NebulaClient;

import org.apache.http.HttpHost;

public class NetworkUtil {
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Get current network type
     * 
     * @return ConnectivityManager.TYPE_xxx, -1 means not connected, -2 means
     *         no context or no active network.
     */
    public static int getNetworkType(Context context) {
        if (context == null) {
            return -2;
        }
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            return -2;
        }
        // A network that exists but is neither connected nor connecting falls through to -1.
        if (info != null && info.isConnectedOrConnecting()) {
            return info.getType();
        }
        return -1;
    }

    /**
     * Only a client with a session gets a new HTTP client, built by HttpUtils for the given host;
     * a null client or one without a session is left as is.
     */
    public final static void bindAccountHost(Context context, NebulaClient nebulaClient, HttpHost host) {
        if (nebulaClient == null || nebulaClient.getSession() == null) return;
        nebulaClient.setHttpClient(HttpUtils.createHttpClient(context, host));
    }

}
