/*
 * Accepts only report codes 0 through 3.
 */
package com.daldato.core.worker;

public class ReportTypes
{
	public static boolean isKnownCode(int code)
	{
		return (0 == code) || (1 == code) || (2 == code) || (3 == code);
	}
}
