package com.daldato.core.worker;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.json.JSONObject;

public class JsonTypes
{
	public static boolean isKnownType(int paramInt)
	{
		return (0 == paramInt) || (1 == paramInt) || (2 == paramInt) || (3 == paramInt) || (4 == paramInt) || (5 == paramInt) || (6 == paramInt)
				|| (7 == paramInt) || (8 == paramInt) || (9 == paramInt) || (10 == paramInt);
	}

	public static int typeOf(int paramInt, Object paramObject)
	{
		if ((1 != paramInt) || (((paramObject instanceof JSONObject)) || ((paramObject instanceof Number))))
		{
			if ((paramObject instanceof String))
				return 8;
			if ((paramObject instanceof byte[]))
				return 10;
			if ((paramObject instanceof JSONObject))
				return 9;
			if ((paramObject instanceof Byte))
				return 0;
			if ((paramObject instanceof Short))
				return 1;
			if ((paramObject instanceof Integer))
				return 2;
			if ((paramObject instanceof Long))
				return 3;
			if ((paramObject instanceof Float))
				return 4;
			if ((paramObject instanceof Double))
				return 5;
			if ((paramObject instanceof BigInteger))
				return 6;
			if ((paramObject instanceof BigDecimal))
				return 7;
		}
		return -1;
	}
}
