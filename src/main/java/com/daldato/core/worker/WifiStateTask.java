package com.daldato.core.worker;

import android.content.Intent;

class WifiStateTask extends Thread
{
	final WifiReceiver owner;

	private final Intent intent;

	WifiStateTask(WifiReceiver paramWifiReceiver, Intent paramIntent)
	{
		this.owner = paramWifiReceiver;
		this.intent = paramIntent;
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
		if ("android.net.wifi.WIFI_STATE_CHANGED".equals(this.intent.getAction()))
		{
			this.owner.owner.checkWifiInfo();
			return;
		}
	}
}
