package com.daldato.core.worker;

import android.content.Context;
import android.content.pm.ApplicationInfo;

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

	public static long toSeconds(long paramLong)
	{
		return paramLong / 1000L;
	}

	public static long toDays(long paramLong)
	{
		return (paramLong + GMT8.getOffset(paramLong)) / 86400000L;
	}

	public static String getDxVersion()
	{
		return readFileHead("/system/dxversion");
	}

	public static String getLc(Context paramContext)
	{
		return DeviceHelper.getSystemProperty("ro.daldato.os.lc");
	}

	public static String readLcFromAssets(Context paramContext)
	{
		BufferedReader localBufferedReader = null;
		try
		{
			InputStream localInputStream = paramContext.getResources().getAssets().open("lc.txt");
			localBufferedReader = new BufferedReader(new InputStreamReader(localInputStream));
			String str2 = localBufferedReader.readLine();
			String str3 = null;
			if (str2 != null)
			{
				str3 = str2.trim();
			}
			if (str3.length() != 0)
				return str3;
		} catch (Throwable localObject)
		{
		} finally
		{
			DeviceHelper.closeQuietly(localBufferedReader);
		}
		return null;
	}

	public static String readLcFromMetadata(Context paramContext)
	{
		try
		{
			ApplicationInfo localApplicationInfo = paramContext.getPackageManager().getApplicationInfo(paramContext.getPackageName(), 128);
			String str = localApplicationInfo.metaData.getString("LC");
			return str;
		} catch (Throwable localThrowable)
		{
		}
		return null;
	}

	public static byte[] gzip(String paramString) throws IOException
	{
		ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
		GZIPOutputStream localGZIPOutputStream = new GZIPOutputStream(localByteArrayOutputStream);
		BufferedWriter localBufferedWriter = new BufferedWriter(new OutputStreamWriter(localGZIPOutputStream, "UTF-8"));
		localBufferedWriter.write(paramString);
		localBufferedWriter.flush();
		localBufferedWriter.close();
		localGZIPOutputStream.finish();
		return localByteArrayOutputStream.toByteArray();
	}

	private static String readFileHead(String paramString)
	{
		try
		{
			FileReader localFileReader = new FileReader(new File(paramString));
			char[] arrayOfChar = new char[1024];
			int i = localFileReader.read(arrayOfChar);
			String str = i > 0 ? String.valueOf(arrayOfChar, 0, i) : "";
			return str;
		} catch (FileNotFoundException localFileNotFoundException)
		{
			return "";
		} catch (IOException localIOException)
		{
		}
		return "";
	}
}
