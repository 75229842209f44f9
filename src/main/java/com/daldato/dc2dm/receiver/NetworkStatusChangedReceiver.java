package com.daldato.dc2dm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.daldato.dc2dm.ConnectionPolicy;
import com.daldato.dc2dm.ServiceCommands;
import com.daldato.dc2dm.ServiceLocator;

/**
 * Reacts to connectivity and background-data changes by closing the push connection and, when
 * policy allows, scheduling a reconnect.
 */
public class NetworkStatusChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectionPolicy policy = ServiceLocator.getInstance(context);

		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			// the failover flag is read but not used
			intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);

			boolean noConnectivity = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

			// Firstly, shutdown the service
			ServiceCommands.sendShutdown(context);

			// Every connectivity change shuts down first, so a reconnect starts from a closed
			// connection. The CONNECT alarm fires 8000 ms later, and only when connectivity is
			// reported.
			if (policy.allowConnect(true)) {
				if (!noConnectivity) {
					/*
					 * If the network was lost, disconnect silently; otherwise,
					 * make an automatic reconnection.
					 */
					ServiceCommands.scheduleAlarm(context,
							"com.daldato.dc2dm.action.CONNECT", 8000L);
				}
			}
		} else if (ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED
				.equals(intent.getAction())) {
			/*
			 * If background data is not enabled, we release the connection
			 * immediately; otherwise, make an automatic reconnection.
			 */
			if (policy.allowConnect(true)) {
				ServiceCommands.scheduleAlarm(context,
						"com.daldato.dc2dm.action.CONNECT", 8000L);
			} else {
				// Here a shutdown is sent only when policy refuses. An allowed change keeps the
				// connection and just schedules a connect.
				ServiceCommands.sendShutdown(context);
			}
		}
	}

}
