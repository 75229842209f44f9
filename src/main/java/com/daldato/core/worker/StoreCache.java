/*
 * Keeps one ReportStore per name, creating it on the first request and returning the same instance
 * afterwards, so every caller locks and reads the same store object.
 */
package com.daldato.core.worker;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

final class StoreCache
{
	private final Context context;

	private final Map entries;

	public StoreCache(Context context)
	{
		this.context = context;
		this.entries = new HashMap();
	}

	public ReportStore getOrCreate(String name)
	{
		if (this.entries.containsKey(name))
		{
			return (ReportStore) this.entries.get(name);
		}
		ReportStore store = new ReportStore(this.context, name);
		this.entries.put(name, store);
		return store;
	}
}
