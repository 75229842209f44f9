/*
 * Reacts to connectivity broadcasts by setting sync's autoSync flag and reconnecting push when a
 * network is usable. Once the broadcast's network is connected, it also rebinds the two account
 * clients to the current proxy. onReceive hands both steps to a ConnectivityRunnable on a new
 * thread, so the network and singleton work runs off the broadcast thread.
 */
package com.daldato.sync.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;

import com.daldato.account.net.CloudConnector;
import com.daldato.account.net.HttpUtils;
import com.daldato.sync.SyncOperationHandler;
import com.daldato.sync.utils.NetworkUtil;

import org.apache.http.HttpHost;

public class ConnectivityChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored, and each connectivity broadcast starts its own thread.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            Thread thread = new Thread(new ConnectivityRunnable(this, context, intent));
            thread.start();
        }
    }

    /**
     * Turns auto sync on or off depending on network availability.
     */
    final void checkSyncState(Context context) {
        SyncOperationHandler operation = SyncOperationHandler.getInstance(context, (Handler) null);

        // Available includes connecting, so autoSync turns on and push is reconnected before the
        // link is fully up.
        if (isNetworkAvailable(context)) {
            operation.autoSync = true;
            operation.ensurePushConnected();
        } else {
            operation.autoSync = false;
        }
    }

    /**
     * Rebinds the account clients to the current proxy once the network is connected.
     */
    final void syncOnConnect(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // The state comes from the network named in the broadcast extras, not from the active
        // network checked in checkSyncState.
        NetworkInfo info = (NetworkInfo) extras.get(ConnectivityManager.EXTRA_NETWORK_INFO);
        android.net.NetworkInfo.State state = info.getState();
        if (state == NetworkInfo.State.CONNECTED) {
            try {
                HttpHost proxyInfo = HttpUtils.getProxyHost(context);

                // NebulaManager's client is bound before the CloudConnector one, and any exception
                // is dropped, so a failure in the first skips the second.
                NetworkUtil.bindAccountHost(context, NebulaManager
                        .getInstance(context).getClient(), proxyInfo);

                NetworkUtil.bindAccountHost(context, CloudConnector
                        .getInstance(context).getClient(), proxyInfo);

            } catch (Exception e) {
            }
        }
    }

    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return (info != null && info.isConnectedOrConnecting());
    }
}
