package com.daldato.core.worker;

import android.content.Context;
import android.content.SharedPreferences;

import com.daldato.core.net.DeviceHelper;

public final class StatController
{
	volatile MessageHandler handler;

	private final Context context;

	private final StoreCache storeCache;

	private final ReportUploader retryPolicy;

	private final ConnectivityWatcher phoneWatcher;

	private Long lastReportTime = null;

	public StatController(Context paramContext)
	{
		this.context = paramContext;
		this.storeCache = new StoreCache(this.context);
		this.retryPolicy = new ReportUploader(this, this.context);
		this.phoneWatcher = new ConnectivityWatcher(this, this.context);
	}

	public void start()
	{
		new LooperThread(this).start();
		// Messages are sent right after start, so wait for the thread to publish its handler
		while (this.handler == null)
			Thread.yield();
		this.phoneWatcher.start();
	}

	public void onSessionEnd(int paramInt)
	{
		SharedPreferences.Editor localEditor = this.context.getSharedPreferences("o", 0).edit();
		localEditor.putInt("t", 0);
		localEditor.commit();
		if (paramInt == 0)
		{
			this.handler.sendEmptyMessage(1);
			return;
		}
		this.handler.sendEmptyMessage(2);
	}

	public void onSessionStart()
	{
		SharedPreferences.Editor localEditor = this.context.getSharedPreferences("r", 0).edit();
		localEditor.putInt("t", 0);
		localEditor.commit();
		this.handler.sendEmptyMessage(0);
	}

	final void retryPending()
	{
		if (!DeviceHelper.isActiveNetworkConnected(this.context))
			return;
		ReportStore localStore = this.storeCache.getOrCreate("r");
		if (localStore.isLocked())
			return;
		SharedPreferences localSharedPreferences = this.context.getSharedPreferences("r", 0);
		int i = localSharedPreferences.getInt("t", 0);
		localStore.lock();
		boolean bool = false;
		try
		{
			TaskRecord localBatch = localStore.readBatch(1000);
			if (localBatch != null)
			{
				String str = localSharedPreferences.getString("pk", null);
				bool = this.retryPolicy.upload(str, localBatch.getName());
				SharedPreferences.Editor localEditor = localSharedPreferences.edit();
				// Failed attempts are counted; after three, no further retry is scheduled
				int j = bool ? 0 : i + 1;
				localEditor.putInt("t", j);
				localEditor.commit();
				if (bool)
					localStore.markSent(localBatch.getTimestamp());
				else if (j < 3)
					this.handler.sendEmptyMessageDelayed(0, 600000L);
			}
			return;
		} finally
		{
			localStore.unlock();
		}
	}

	final void reportIfDue(int paramInt)
	{
		long l1 = System.currentTimeMillis();
		long l2 = lastReportTime == null ? -1L : l1 - lastReportTime.longValue();
		if ((l2 >= 0L) && (l2 < StatConfig.getReportInterval(this.context)))
			return;
		if (((paramInt != 0) || (!DeviceHelper.isNetworkConnected(this.context))) && ((paramInt != 1) || (!DeviceHelper.isActiveNetworkConnected(this.context))))
			return;
		ReportStore localStore = this.storeCache.getOrCreate("o");
		if (localStore.isLocked())
			return;
		SharedPreferences localSharedPreferences = this.context.getSharedPreferences("o", 0);
		int i = localSharedPreferences.getInt("t", 0);
		localStore.lock();
		boolean bool = false;
		try
		{
			TaskRecord localBatch = localStore.readBatch(1000);
			if (localBatch != null)
			{
				String str = localSharedPreferences.getString("pk", null);
				bool = this.retryPolicy.upload(str, localBatch.getName());
				SharedPreferences.Editor localEditor = localSharedPreferences.edit();
				int j = bool ? 0 : i + 1;
				localEditor.putInt("t", j);
				localEditor.commit();
				if (bool)
				{
					localStore.markSent(localBatch.getTimestamp());
					this.lastReportTime = Long.valueOf(l1);
				} else if (j < 3)
				{
					if (paramInt == 0)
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
			localStore.unlock();
		}
	}
}
