/*
 * Maps values to numeric type codes 0 to 10 and checks whether a code falls in that range.
 */
package com.daldato.core.worker;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.json.JSONObject;

public class JsonTypes
{
	public static boolean isKnownType(int type)
	{
		return (0 == type) || (1 == type) || (2 == type) || (3 == type) || (4 == type) || (5 == type) || (6 == type)
				|| (7 == type) || (8 == type) || (9 == type) || (10 == type);
	}

	/**
	 * With kind 1, only JSONObject and Number values are classified, so a String under kind 1
	 * gives -1; for any other kind, Strings, byte arrays and the listed types are mapped. Example:
	 * Integer 5 with kind 0 gives 2. Number subclasses not listed, such as AtomicLong, fall
	 * through to -1.
	 */
	public static int typeOf(int kind, Object value)
	{
		if ((1 != kind) || (((value instanceof JSONObject)) || ((value instanceof Number))))
		{
			if ((value instanceof String))
				return 8;
			if ((value instanceof byte[]))
				return 10;
			if ((value instanceof JSONObject))
				return 9;
			if ((value instanceof Byte))
				return 0;
			if ((value instanceof Short))
				return 1;
			if ((value instanceof Integer))
				return 2;
			if ((value instanceof Long))
				return 3;
			if ((value instanceof Float))
				return 4;
			if ((value instanceof Double))
				return 5;
			if ((value instanceof BigInteger))
				return 6;
			if ((value instanceof BigDecimal))
				return 7;
		}
		return -1;
	}
}
