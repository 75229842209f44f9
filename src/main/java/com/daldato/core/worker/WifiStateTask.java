/*
 * Processes one Wi-Fi broadcast on its own thread while holding the service's receiver object as a
 * lock, so overlapping broadcasts are handled one at a time. Only Wi-Fi state-change intents
 * trigger checkWifiInfo, and any other action is ignored.
 */
package com.daldato.core.worker;

import android.content.Intent;
import android.net.wifi.WifiManager;

class WifiStateTask extends Thread
{
	final WifiReceiver owner;

	private final Intent intent;

	WifiStateTask(WifiReceiver owner, Intent intent)
	{
		this.owner = owner;
		this.intent = intent;
	}

	@Override
	public void run()
	{
		synchronized (this.owner.owner.receiver)
		{
			handleWifiState();
			return;
		}
	}

	public void handleWifiState()
	{
		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(this.intent.getAction()))
		{
			this.owner.owner.checkWifiInfo();
			return;
		}
	}
}
