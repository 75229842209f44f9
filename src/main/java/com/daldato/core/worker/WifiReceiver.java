/*
 * Broadcast receiver that hands each intent to a new WifiStateTask thread, so the checks run off
 * the thread that delivers the broadcast.
 */
package com.daldato.core.worker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class WifiReceiver extends BroadcastReceiver
{
	final StatService owner;

	WifiReceiver(StatService owner)
	{
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		new WifiStateTask(this, intent).start();
	}
}
