package com.daldato.core.worker;

import android.content.Intent;

class IntentTask extends Thread
{
	final ConnectivityReceiver owner;

	private final Intent intent;

	IntentTask(ConnectivityReceiver paramReceiver, Intent paramIntent)
	{
		this.owner = paramReceiver;
		this.intent = paramIntent;
	}

	@Override
	public void run()
	{
		synchronized (this.owner.watcher.lock)
		{
			dispatchIntent();
			return;
		}
	}

	public void dispatchIntent()
	{
		if ("android.net.conn.CONNECTIVITY_CHANGE".equals(this.intent.getAction()))
		{
			ConnectivityWatcher.handleConnectivityChange(this.owner.watcher, this.intent);
			return;
		}
		if ("com.daldato.dxservices.stat.INTENT_ACTIONS_SEND_OFFLINE".equals(this.intent.getAction()))
		{
			ConnectivityWatcher.handleSendOffline(this.owner.watcher, this.intent);
			return;
		}
	}
}
