package com.daldato.core.worker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class WifiReceiver extends BroadcastReceiver
{
	final StatService owner;

	WifiReceiver(StatService paramStatService)
	{
		this.owner = paramStatService;
	}

	@Override
	public void onReceive(Context paramContext, Intent paramIntent)
	{
		WifiStateTask localWifiStateTask = new WifiStateTask(this, paramIntent);
		localWifiStateTask.start();
	}
}
