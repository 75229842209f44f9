package com.daldato.core.worker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

class QueueHandler extends Handler
{
	final EventDispatcher owner;

	public QueueHandler(EventDispatcher paramDispatcher, Looper paramLooper)
	{
		super(paramLooper);
		this.owner = paramDispatcher;
	}

	@Override
	public void handleMessage(Message paramMessage)
	{
		ArrayList localArrayList;
		// Swap out the pending list under the lock, then dispatch outside of it
		synchronized (this.owner.lock)
		{
			localArrayList = this.owner.pending;
			this.owner.pending = new ArrayList();
		}
		int i = localArrayList.size();
		for (int j = 0;; j++)
		{
			if (j >= i)
				return;
			EventRecord localEventRecord = (EventRecord) localArrayList.get(j);
			this.owner.dispatch(localEventRecord);
		}
	}
}
