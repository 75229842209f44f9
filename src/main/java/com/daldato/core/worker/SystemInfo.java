/*
 * Static helpers that convert times using GMT+8, read a version file, and read an "lc" value from
 * a system property, an asset or manifest meta-data. They also gzip-compress text. The reading
 * helpers report failure as an empty string or null instead of throwing.
 */
package com.daldato.core.worker;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.daldato.core.net.DeviceHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

final class SystemInfo
{
	public static final TimeZone GMT8 = TimeZone.getTimeZone("GMT+8");

	public static long toSeconds(long millis)
	{
		return millis / 1000L;
	}

	/**
	 * Adds the GMT+8 offset before dividing, so days roll over at GMT+8 midnight. Example:
	 * 57,600,000 ms plus 28,800,000 ms gives 86,400,000 ms, which is day 1.
	 */
	public static long toDays(long millis)
	{
		return (millis + GMT8.getOffset(millis)) / 86400000L;
	}

	public static String getDxVersion()
	{
		return readFileHead("/system/dxversion");
	}

	/**
	 * The context argument is not used; the value comes from a system property.
	 */
	public static String getLc(Context context)
	{
		return DeviceHelper.getSystemProperty("ro.daldato.os.lc");
	}

	/**
	 * Returns the trimmed first line of the asset, or null when that line is blank or anything
	 * fails while opening or reading it.
	 */
	public static String readLcFromAssets(Context context)
	{
		BufferedReader reader = null;
		try
		{
			InputStream input = context.getResources().getAssets().open("lc.txt");
			reader = new BufferedReader(new InputStreamReader(input));
			String line = reader.readLine();
			String lc = null;
			if (line != null)
			{
				lc = line.trim();
			}
			if (lc.length() != 0)
				return lc;
		} catch (Throwable e)
		{
		} finally
		{
			DeviceHelper.closeQuietly(reader);
		}
		return null;
	}

	public static String readLcFromMetadata(Context context)
	{
		try
		{
			ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Any failure, including an app with no meta-data bundle, yields null.
			return applicationInfo.metaData.getString("LC");
		} catch (Throwable e)
		{
		}
		return null;
	}

	public static byte[] gzip(String text) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(bytes);
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(gzip, "UTF-8"));
		writer.write(text);
		writer.flush();
		// The writer is closed before the bytes are taken, so the compressed stream is complete.
		writer.close();
		gzip.finish();
		return bytes.toByteArray();
	}

	/**
	 * Reads a single chunk of at most 1024 characters; an empty, missing or unreadable file yields
	 * an empty string.
	 */
	private static String readFileHead(String path)
	{
		try
		{
			FileReader reader = new FileReader(new File(path));
			char[] buffer = new char[1024];
			int count = reader.read(buffer);
			return count > 0 ? String.valueOf(buffer, 0, count) : "";
		} catch (FileNotFoundException e)
		{
			return "";
		} catch (IOException e)
		{
		}
		return "";
	}
}
