/*
 * Handler that drains the dispatcher's pending list on its looper and passes each EventRecord to
 * dispatch in insertion order.
 */
package com.daldato.core.worker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

class QueueHandler extends Handler
{
	final EventDispatcher owner;

	public QueueHandler(EventDispatcher dispatcher, Looper looper)
	{
		super(looper);
		this.owner = dispatcher;
	}

	@Override
	public void handleMessage(Message msg)
	{
		ArrayList records;
		// Swap out the pending list under the lock, then dispatch outside of it
		synchronized (this.owner.lock)
		{
			records = this.owner.pending;
			this.owner.pending = new ArrayList();
		}
		// One message drains the whole batch. Records added while dispatching go into the new list
		// and wait for a later message.
		int count = records.size();
		for (int i = 0; i < count; i++)
		{
			this.owner.dispatch((EventRecord) records.get(i));
		}
	}
}
