package com.daldato.core.worker;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class EventRecord
{
	private final int kind;

	private final int level;

	private final int code;

	private final String tag;

	private final int flags;

	private final Object payload;

	private final String key;

	private final Date time;

	public EventRecord(int paramInt1, int paramInt2, int paramInt3, String paramString, int paramInt4, Object paramObject, String paramString2)
	{
		this.kind = paramInt1;
		this.level = paramInt2;
		this.code = paramInt3;
		this.tag = paramString;
		this.flags = paramInt4;
		this.payload = paramObject;
		this.key = paramString2;
		// Shift the local time so that it reads as GMT+8
		Calendar localCalendar = Calendar.getInstance();
		TimeZone localTimeZone = localCalendar.getTimeZone();
		int i = localTimeZone.getOffset(localCalendar.getTimeInMillis());
		int j = SystemInfo.GMT8.getOffset(localCalendar.getTimeInMillis());
		localCalendar.add(14, j - i);
		this.time = localCalendar.getTime();
	}

	public int getKind()
	{
		return this.kind;
	}

	public int getLevel()
	{
		return this.level;
	}

	public int getCode()
	{
		return this.code;
	}

	public String getTag()
	{
		return this.tag;
	}

	public int getFlags()
	{
		return this.flags;
	}

	public Object getPayload()
	{
		return this.payload;
	}

	public String getKey()
	{
		return this.key;
	}

	public Date getTime()
	{
		return this.time;
	}

	@Override
	public String toString()
	{
		StringBuilder localStringBuilder = new StringBuilder().append("[").append(this.kind).append(":").append(this.level).append(":").append(this.code)
				.append(":").append(this.tag).append(":").append(this.time).append(":").append(this.key).append(":").append(this.payload).append("]");
		return localStringBuilder.toString();
	}

	public static String buildRecord(Context paramContext, String paramString)
	{
		String str1 = paramContext.getPackageName();
		Object localObject = null;
		try
		{
			PackageInfo localPackageInfo = paramContext.getPackageManager().getPackageInfo(str1, 0);
			if (localPackageInfo != null)
				localObject = localPackageInfo.versionName;
		} catch (PackageManager.NameNotFoundException localNameNotFoundException)
		{
		}
		return buildJson(str1, (String) localObject, paramString);
	}

	public static String buildJson(String paramString1, String paramString2, String paramString3)
	{
		JSONObject localJSONObject = new JSONObject();
		try
		{
			localJSONObject.put("pkg", paramString1);
			localJSONObject.put("ver", paramString2);
			localJSONObject.put("key", paramString3);
			String str = localJSONObject.toString();
			return str;
		} catch (JSONException localJSONException)
		{
		}
		return localJSONObject.toString();
	}
}
