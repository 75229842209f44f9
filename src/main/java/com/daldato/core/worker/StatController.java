/*
 * Schedules and performs uploads for two report stores, "o" and "r", through a message handler.
 * start launches the looper thread and the connectivity watcher, and the session callbacks reset a
 * store's failure counter and post a message. retryPending and reportIfDue each lock their store,
 * read a batch with limit 1000, upload it, and then either mark it sent or count a failure. After
 * a failure they post a delayed message while fewer than three failures are recorded. reportIfDue
 * is also throttled by the configured report interval and by the network type it is given.
 */
package com.daldato.core.worker;

import android.content.Context;
import android.content.SharedPreferences;

import com.daldato.core.net.DeviceHelper;

public final class StatController
{
	/**
	 * Volatile so the busy-wait in start sees the value once another thread assigns it.
	 */
	volatile MessageHandler handler;

	private final Context context;

	private final StoreCache storeCache;

	private final ReportUploader uploader;

	private final ConnectivityWatcher connectivityWatcher;

	/**
	 * In-memory time of the last successful "o" upload; it is null until the first one, so the
	 * first call is never throttled.
	 */
	private Long lastReportTime = null;

	public StatController(Context context)
	{
		this.context = context;
		this.storeCache = new StoreCache(this.context);
		this.uploader = new ReportUploader(this, this.context);
		this.connectivityWatcher = new ConnectivityWatcher(this, this.context);
	}

	public void start()
	{
		new LooperThread(this).start();
		// Messages are sent right after start, so wait for the thread to publish its handler
		while (this.handler == null)
			Thread.yield();
		this.connectivityWatcher.start();
	}

	public void onSessionEnd(int network)
	{
		// Clearing the failure counter gives later upload attempts a fresh limit of three.
		SharedPreferences.Editor editor = this.context.getSharedPreferences("o", Context.MODE_PRIVATE).edit();
		editor.putInt("t", 0);
		editor.commit();
		// Network 0 maps to message 1, and any other value to message 2.
		if (network == 0)
		{
			this.handler.sendEmptyMessage(1);
			return;
		}
		this.handler.sendEmptyMessage(2);
	}

	public void onSessionStart()
	{
		SharedPreferences.Editor editor = this.context.getSharedPreferences("r", Context.MODE_PRIVATE).edit();
		editor.putInt("t", 0);
		editor.commit();
		this.handler.sendEmptyMessage(0);
	}

	final void retryPending()
	{
		if (!DeviceHelper.isActiveNetworkConnected(this.context))
			return;
		ReportStore store = this.storeCache.getOrCreate("r");
		// Another caller already holds the store, so this attempt is skipped rather than waiting.
		if (store.isLocked())
			return;
		SharedPreferences prefs = this.context.getSharedPreferences("r", Context.MODE_PRIVATE);
		int failures = prefs.getInt("t", 0);
		store.lock();
		boolean sent = false;
		try
		{
			ReportBatch batch = store.readBatch(1000);
			if (batch != null)
			{
				String publicKey = prefs.getString("pk", null);
				sent = this.uploader.upload(publicKey, batch.getName());
				SharedPreferences.Editor editor = prefs.edit();
				// Failed attempts are counted; after three, no further retry is scheduled
				int failedAttempts = sent ? 0 : failures + 1;
				editor.putInt("t", failedAttempts);
				editor.commit();
				if (sent)
					store.markSent(batch.getTimestamp());
				else if (failedAttempts < 3)
					this.handler.sendEmptyMessageDelayed(0, 600000L);
			}
			return;
		} finally
		{
			// Unlocking in finally keeps the store usable even if readBatch or upload throws.
			store.unlock();
		}
	}

	final void reportIfDue(int network)
	{
		long now = System.currentTimeMillis();
		// -1 marks "never reported" and passes the interval check below.
		long sinceLastReport = lastReportTime == null ? -1L : now - lastReportTime.longValue();
		if ((sinceLastReport >= 0L) && (sinceLastReport < StatConfig.getReportInterval(this.context)))
			return;
		// Continues only for network 0 with a connected network, or network 1 with an active
		// connected network; any other network value returns here.
		if (((network != 0) || (!DeviceHelper.isNetworkConnected(this.context))) && ((network != 1) || (!DeviceHelper.isActiveNetworkConnected(this.context))))
			return;
		ReportStore store = this.storeCache.getOrCreate("o");
		if (store.isLocked())
			return;
		SharedPreferences prefs = this.context.getSharedPreferences("o", Context.MODE_PRIVATE);
		int failures = prefs.getInt("t", 0);
		store.lock();
		boolean sent = false;
		try
		{
			ReportBatch batch = store.readBatch(1000);
			if (batch != null)
			{
				String publicKey = prefs.getString("pk", null);
				sent = this.uploader.upload(publicKey, batch.getName());
				SharedPreferences.Editor editor = prefs.edit();
				// Example: a counter of 1 and a failed upload store 2 and schedule a retry in
				// 600,000 ms (10 minutes); a counter of 2 and a failure store 3 and schedule
				// nothing.
				int failedAttempts = sent ? 0 : failures + 1;
				editor.putInt("t", failedAttempts);
				editor.commit();
				if (sent)
				{
					store.markSent(batch.getTimestamp());
					this.lastReportTime = Long.valueOf(now);
				} else if (failedAttempts < 3)
				{
					if (network == 0)
					{
						this.handler.sendEmptyMessageDelayed(1, 600000L);
					} else
					{
						this.handler.sendEmptyMessageDelayed(2, 600000L);
					}
				}
			}
			return;
		} finally
		{
			store.unlock();
		}
	}
}
