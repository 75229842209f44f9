package com.daldato.core.worker;

class Range
{
	final ConnectivityWatcher owner;
	public final int start;
	public final int end;

	public Range(ConnectivityWatcher paramWatcher, int paramInt1, int paramInt2)
	{
		this.owner = paramWatcher;
		this.start = paramInt1;
		this.end = paramInt2;
	}
}
