package com.daldato.core.worker;

public class ReportTypes
{
	public static boolean isKnownCode(int paramInt)
	{
		return (0 == paramInt) || (1 == paramInt) || (2 == paramInt) || (3 == paramInt);
	}
}
