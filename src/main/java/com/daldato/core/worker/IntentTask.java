/*
 * Handles one broadcast intent on its own thread while holding the watcher's lock, so intent
 * handling never overlaps other code that takes the same lock. Connectivity changes and the
 * offline-send action are each handed to a static ConnectivityWatcher method, and any other action
 * is ignored.
 */
package com.daldato.core.worker;

import android.content.Intent;
import android.net.ConnectivityManager;

class IntentTask extends Thread
{
	final ConnectivityReceiver owner;

	private final Intent intent;

	IntentTask(ConnectivityReceiver owner, Intent intent)
	{
		this.owner = owner;
		this.intent = intent;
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
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(this.intent.getAction()))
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
