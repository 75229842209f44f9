package com.daldato.core.worker;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

final class StoreCache
{
	private final Context context;

	private final Map entries;

	public StoreCache(Context paramContext)
	{
		this.context = paramContext;
		this.entries = new HashMap();
	}

	public ReportStore getOrCreate(String paramString)
	{
		ReportStore localStore;
		if (this.entries.containsKey(paramString))
		{
			localStore = (ReportStore) this.entries.get(paramString);
			return localStore;
		}
		localStore = new ReportStore(this.context, paramString);
		this.entries.put(paramString, localStore);
		return localStore;
	}
}
