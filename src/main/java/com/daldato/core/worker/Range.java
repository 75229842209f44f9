/*
 * Holds a start and end pair tied to a ConnectivityWatcher; nothing checks the order of the two
 * bounds.
 */
package com.daldato.core.worker;

class Range
{
	final ConnectivityWatcher owner;
	public final int start;
	public final int end;

	public Range(ConnectivityWatcher owner, int start, int end)
	{
		this.owner = owner;
		this.start = start;
		this.end = end;
	}
}
