/*
 * Immutable event holding a kind, level, code, tag, flags, payload and key, stamped at
 * construction with a time shifted to read as GMT+8 wall-clock time. The static helpers are
 * independent of any record: they build a small JSON string from the app's package name, its
 * version name and a key given by the caller.
 */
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

	public EventRecord(int kind, int level, int code, String tag, int flags, Object payload, String key)
	{
		this.kind = kind;
		this.level = level;
		this.code = code;
		this.tag = tag;
		this.flags = flags;
		this.payload = payload;
		this.key = key;
		// Shift the local time so that it reads as GMT+8
		Calendar calendar = Calendar.getInstance();
		TimeZone localZone = calendar.getTimeZone();
		int localOffset = localZone.getOffset(calendar.getTimeInMillis());
		int gmt8Offset = SystemInfo.GMT8.getOffset(calendar.getTimeInMillis());
		// Example: with a local offset of +2 h (7,200,000 ms) and GMT+8 at 28,800,000 ms,
		// 21,600,000 ms (6 h) are added, so the Date formatted in the local zone shows GMT+8 time.
		// Both offsets are taken for the current instant, so local daylight saving is included.
		calendar.add(Calendar.MILLISECOND, gmt8Offset - localOffset);
		this.time = calendar.getTime();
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
		// Format is [kind:level:code:tag:time:key:payload]; flags are left out.
		return new StringBuilder().append("[").append(this.kind).append(":").append(this.level).append(":").append(this.code)
				.append(":").append(this.tag).append(":").append(this.time).append(":").append(this.key).append(":").append(this.payload).append("]")
				.toString();
	}

	/**
	 * If the package cannot be looked up, versionName stays null and is still passed on.
	 */
	public static String buildRecord(Context context, String key)
	{
		String packageName = context.getPackageName();
		String versionName = null;
		try
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			if (packageInfo != null)
				versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e)
		{
		}
		return buildJson(packageName, versionName, key);
	}

	/**
	 * JSONObject.put with a null value removes the key, so a null version name leaves "ver" out of
	 * the output.
	 */
	public static String buildJson(String packageName, String versionName, String key)
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("pkg", packageName);
			json.put("ver", versionName);
			json.put("key", key);
			return json.toString();
		} catch (JSONException e)
		{
		}
		// Reached only after a JSONException, and returns whatever fields were put before it.
		return json.toString();
	}
}
