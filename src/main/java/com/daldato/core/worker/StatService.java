package com.daldato.core.worker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.daldato.core.net.ConnectionProbe;
import com.daldato.core.net.DeviceHelper;
import com.daldato.core.net.DeviceIds;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import shared.codec.core.binary.text.base.BinaryCodec;

public final class StatService
{
	final Context context;

	private final Looper looper;

	final Handler handler;

	private IntentFilter filter = null;

	BroadcastReceiver receiver = null;

	int failCount = 0;

	private final Runnable pollTask;

	private PhoneStateListener phoneListener = null;

	public StatService(Context paramContext)
	{
		this.context = paramContext;
		HandlerThread localHandlerThread = new HandlerThread("Handler02", 10);
		localHandlerThread.start();
		this.looper = localHandlerThread.getLooper();
		this.handler = new Handler(this.looper);
		this.pollTask = new RetryRunnable(this);
	}

	public void start()
	{
		this.handler.post(this.pollTask);
		registerPhoneListener();
		registerWifiReceiver();
	}

	private void registerPhoneListener()
	{
		TelephonyManager localTelephonyManager = (TelephonyManager) this.context.getSystemService("phone");
		this.phoneListener = new ServiceStateListener(this);
		localTelephonyManager.listen(this.phoneListener, 1);
	}

	private void registerWifiReceiver()
	{
		String str = this.context.getSharedPreferences("h", 0).getString("d", "");
		if (this.filter == null)
		{
			this.filter = new IntentFilter();
			if (DeviceHelper.isEmpty(str))
				this.filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		}
		if (this.receiver == null)
			this.receiver = new WifiReceiver(this);
		Context localContext = this.context;
		BroadcastReceiver localBroadcastReceiver = this.receiver;
		localContext.registerReceiver(localBroadcastReceiver, this.filter);
	}

	final void checkDeviceInfo()
	{
		SharedPreferences localSharedPreferences = this.context.getSharedPreferences("h", 0);
		String str1 = localSharedPreferences.getString("m", "");
		String str2 = hashIfNeeded(str1, DeviceIds.getOperatorCode(this.context));
		if (!sameValue(str1, str2))
		{
			SharedPreferences.Editor localEditor = localSharedPreferences.edit();
			localEditor.putString("m", str2);
			DeviceHelper.commitQuietly(localEditor);
			ConnectionProbe localConnectionProbe = ConnectionProbe.getInstance(this.context);
			localConnectionProbe.onProfileChanged();
		}
	}

	final void checkWifiInfo()
	{
		SharedPreferences localSharedPreferences = this.context.getSharedPreferences("h", 0);
		String str1 = localSharedPreferences.getString("d", "");
		String str2 = hashIfNeeded(str1, DeviceIds.getWifiMacAddress(this.context));
		if (!sameValue(str1, str2))
		{
			SharedPreferences.Editor localEditor = localSharedPreferences.edit();
			localEditor.putString("d", str2);
			DeviceHelper.commitQuietly(localEditor);
			ConnectionProbe localConnectionProbe = ConnectionProbe.getInstance(this.context);
			localConnectionProbe.onProfileChanged();
		}
	}

	final void checkAllInfo()
	{
		SharedPreferences localSharedPreferences = this.context.getSharedPreferences("h", 0);
		String str1 = localSharedPreferences.getString("b", "");
		String str2 = localSharedPreferences.getString("c", "");
		String str3 = localSharedPreferences.getString("m", "");
		String str4 = localSharedPreferences.getString("a", "");
		String str5 = localSharedPreferences.getString("d", "");
		String str6 = localSharedPreferences.getString("k", "");
		String str7 = localSharedPreferences.getString("g", "");
		String str8 = localSharedPreferences.getString("h", "");
		String str9 = localSharedPreferences.getString("i", "");
		String str10 = localSharedPreferences.getString("j", "");
		String str11 = hashIfNeeded(str1, DeviceIds.getDeviceId(this.context));
		String str12 = hashIfNeeded(str2, DeviceIds.getTelephonyId(this.context));
		String str13 = hashIfNeeded(str3, DeviceIds.getOperatorCode(this.context));
		String str14 = hashIfNeeded(str4, DeviceIds.getAndroidId(this.context));
		String str15 = hashIfNeeded(str5, DeviceIds.getWifiMacAddress(this.context));
		String str16 = hashIfNeeded(str6, DeviceIds.getSerialNumber(this.context));
		String str17 = hashIfNeeded(str7, DeviceIds.getBluetoothAddress(this.context));
		String str18 = hashIfNeeded(str8, DeviceIds.getCpuSerial(this.context));
		String str19 = hashIfNeeded(str9, DeviceIds.getBoardName(this.context));
		String str20 = hashIfNeeded(str10, DeviceIds.getBuildModel(this.context));
		if ((!sameValue(str1, str11)) || (!sameValue(str2, str12)) || (!sameValue(str3, str13)) || (!sameValue(str4, str14)) || (!sameValue(str5, str15)) || (!sameValue(str6, str16)) || (!sameValue(str7, str17)) || (!sameValue(str8, str18)) || (!sameValue(str9, str19)) || (!sameValue(str10, str20)))
		{
			SharedPreferences.Editor localEditor = localSharedPreferences.edit();
			localEditor.putString("a", str14);
			localEditor.putString("b", str11);
			localEditor.putString("c", str12);
			localEditor.putString("d", str15);
			localEditor.putString("k", str16);
			localEditor.putString("m", str13);
			localEditor.putString("g", str17);
			localEditor.putString("h", str18);
			localEditor.putString("i", str19);
			localEditor.putString("j", str20);
			DeviceHelper.commitQuietly(localEditor);
			if ((!sameValue(str1, str11)) || (!sameValue(str2, str12)))
			{
				ConnectionProbe localConnectionProbe1 = ConnectionProbe.getInstance(this.context);
				localConnectionProbe1.onDeviceIdChanged();
			}
			if ((!sameValue(str3, str13)) || (!sameValue(str4, str14)) || (!sameValue(str5, str15)) || (!sameValue(str6, str16)) || (!sameValue(str7, str17)) || (!sameValue(str8, str18)) || (!sameValue(str9, str19)) || (!sameValue(str10, str20)))
			{
				ConnectionProbe localConnectionProbe2 = ConnectionProbe.getInstance(this.context);
				localConnectionProbe2.onProfileChanged();
			}
		}
	}

	private boolean sameValue(String paramString1, String paramString2)
	{
		if (paramString1 == null)
			return paramString2 == null;
		return paramString1.equals(paramString2);
	}

	private String hashIfNeeded(String paramString1, String paramString2)
	{
		if (DeviceHelper.isNotEmpty(paramString2))
			paramString1 = md5Base64(paramString2);
		return paramString1;
	}

	private String md5Base64(String paramString)
	{
		try
		{
			MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
			localMessageDigest.update(paramString.getBytes("UTF-8"));
			String str = new String(BinaryCodec.encode(localMessageDigest.digest()), "UTF-8");
			return str;
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException localException)
		{
			return paramString;
		}
	}
}
