/*
 * Tracks a set of device identifiers as MD5 hashes in the "h" preferences and tells
 * ConnectionProbe when they change. It owns a background HandlerThread. start posts RetryRunnable
 * there, which polls for a telephony id before running checkAllInfo. start also registers a
 * service-state listener and a Wi-Fi receiver, which trigger the narrower checkDeviceInfo and
 * checkWifiInfo. Each check hashes the current value, compares it with the stored hash, writes any
 * change and calls onDeviceIdChanged or onProfileChanged.
 */
package com.daldato.core.worker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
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

	/**
	 * Backed by the Handler02 thread; RetryRunnable reposts itself through it.
	 */
	final Handler handler;

	private IntentFilter filter = null;

	/**
	 * Package-visible because WifiStateTask synchronizes on this object to run Wi-Fi checks one at
	 * a time.
	 */
	BroadcastReceiver receiver = null;

	/**
	 * Number of polls RetryRunnable has made; it stops waiting at 60.
	 */
	int failCount = 0;

	private final Runnable pollTask;

	private PhoneStateListener phoneListener = null;

	public StatService(Context context)
	{
		this.context = context;
		// getLooper blocks until the new thread has prepared its looper, so the Handler can be
		// built right away.
		HandlerThread thread = new HandlerThread("Handler02", Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		this.looper = thread.getLooper();
		this.handler = new Handler(this.looper);
		this.pollTask = new RetryRunnable(this);
	}

	public void start()
	{
		// The poll runs on the handler thread, while both registrations happen on the caller's
		// thread.
		this.handler.post(this.pollTask);
		registerPhoneListener();
		registerWifiReceiver();
	}

	private void registerPhoneListener()
	{
		TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
		this.phoneListener = new ServiceStateListener(this);
		// Only service-state changes are requested, and they reach checkDeviceInfo through
		// ServiceStateListener.
		telephonyManager.listen(this.phoneListener, PhoneStateListener.LISTEN_SERVICE_STATE);
	}

	private void registerWifiReceiver()
	{
		// The filter is built once. Wi-Fi state changes are subscribed only if no Wi-Fi hash was
		// stored at that moment; otherwise the receiver is registered with a filter that has no
		// actions.
		String wifiMac = this.context.getSharedPreferences("h", Context.MODE_PRIVATE).getString("d", "");
		if (this.filter == null)
		{
			this.filter = new IntentFilter();
			if (DeviceHelper.isEmpty(wifiMac))
				this.filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		}
		if (this.receiver == null)
			this.receiver = new WifiReceiver(this);
		// Each call registers the same receiver object with the cached filter.
		this.context.registerReceiver(this.receiver, this.filter);
	}

	final void checkDeviceInfo()
	{
		SharedPreferences prefs = this.context.getSharedPreferences("h", Context.MODE_PRIVATE);
		String storedOperator = prefs.getString("m", "");
		// If no operator code can be read, currentOperator equals the stored value and nothing is
		// written.
		String currentOperator = hashIfNeeded(storedOperator, DeviceIds.getOperatorCode(this.context));
		if (!sameValue(storedOperator, currentOperator))
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("m", currentOperator);
			DeviceHelper.commitQuietly(editor);
			ConnectionProbe.getInstance(this.context).onProfileChanged();
		}
	}

	final void checkWifiInfo()
	{
		SharedPreferences prefs = this.context.getSharedPreferences("h", Context.MODE_PRIVATE);
		String storedWifiMac = prefs.getString("d", "");
		String currentWifiMac = hashIfNeeded(storedWifiMac, DeviceIds.getWifiMacAddress(this.context));
		if (!sameValue(storedWifiMac, currentWifiMac))
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("d", currentWifiMac);
			DeviceHelper.commitQuietly(editor);
			ConnectionProbe.getInstance(this.context).onProfileChanged();
		}
	}

	final void checkAllInfo()
	{
		SharedPreferences prefs = this.context.getSharedPreferences("h", Context.MODE_PRIVATE);
		String storedDeviceId = prefs.getString("b", "");
		String storedTelephonyId = prefs.getString("c", "");
		String storedOperator = prefs.getString("m", "");
		String storedAndroidId = prefs.getString("a", "");
		String storedWifiMac = prefs.getString("d", "");
		String storedSerial = prefs.getString("k", "");
		String storedBluetooth = prefs.getString("g", "");
		String storedCpuSerial = prefs.getString("h", "");
		String storedBoard = prefs.getString("i", "");
		String storedModel = prefs.getString("j", "");
		String currentDeviceId = hashIfNeeded(storedDeviceId, DeviceIds.getDeviceId(this.context));
		String currentTelephonyId = hashIfNeeded(storedTelephonyId, DeviceIds.getTelephonyId(this.context));
		String currentOperator = hashIfNeeded(storedOperator, DeviceIds.getOperatorCode(this.context));
		String currentAndroidId = hashIfNeeded(storedAndroidId, DeviceIds.getAndroidId(this.context));
		String currentWifiMac = hashIfNeeded(storedWifiMac, DeviceIds.getWifiMacAddress(this.context));
		String currentSerial = hashIfNeeded(storedSerial, DeviceIds.getSerialNumber(this.context));
		String currentBluetooth = hashIfNeeded(storedBluetooth, DeviceIds.getBluetoothAddress(this.context));
		String currentCpuSerial = hashIfNeeded(storedCpuSerial, DeviceIds.getCpuSerial(this.context));
		String currentBoard = hashIfNeeded(storedBoard, DeviceIds.getBoardName(this.context));
		String currentModel = hashIfNeeded(storedModel, DeviceIds.getBuildModel(this.context));
		// Any one of the ten differences causes all ten values to be rewritten, including the
		// unchanged ones.
		if ((!sameValue(storedDeviceId, currentDeviceId)) || (!sameValue(storedTelephonyId, currentTelephonyId)) || (!sameValue(storedOperator, currentOperator)) || (!sameValue(storedAndroidId, currentAndroidId)) || (!sameValue(storedWifiMac, currentWifiMac)) || (!sameValue(storedSerial, currentSerial)) || (!sameValue(storedBluetooth, currentBluetooth)) || (!sameValue(storedCpuSerial, currentCpuSerial)) || (!sameValue(storedBoard, currentBoard)) || (!sameValue(storedModel, currentModel)))
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("a", currentAndroidId);
			editor.putString("b", currentDeviceId);
			editor.putString("c", currentTelephonyId);
			editor.putString("d", currentWifiMac);
			editor.putString("k", currentSerial);
			editor.putString("m", currentOperator);
			editor.putString("g", currentBluetooth);
			editor.putString("h", currentCpuSerial);
			editor.putString("i", currentBoard);
			editor.putString("j", currentModel);
			DeviceHelper.commitQuietly(editor);
			// Changes to the device id or telephony id report as an id change, and changes to the
			// other eight report as a profile change; both calls can happen in the same check.
			if ((!sameValue(storedDeviceId, currentDeviceId)) || (!sameValue(storedTelephonyId, currentTelephonyId)))
			{
				ConnectionProbe.getInstance(this.context).onDeviceIdChanged();
			}
			if ((!sameValue(storedOperator, currentOperator)) || (!sameValue(storedAndroidId, currentAndroidId)) || (!sameValue(storedWifiMac, currentWifiMac)) || (!sameValue(storedSerial, currentSerial)) || (!sameValue(storedBluetooth, currentBluetooth)) || (!sameValue(storedCpuSerial, currentCpuSerial)) || (!sameValue(storedBoard, currentBoard)) || (!sameValue(storedModel, currentModel)))
			{
				ConnectionProbe.getInstance(this.context).onProfileChanged();
			}
		}
	}

	/**
	 * Null-safe equality in which two nulls match.
	 */
	private boolean sameValue(String first, String second)
	{
		if (first == null)
			return second == null;
		return first.equals(second);
	}

	/**
	 * Example: a stored "x" and an empty current value return "x", so sameValue sees no change; a
	 * non-empty value is always replaced by its hash.
	 */
	private String hashIfNeeded(String stored, String value)
	{
		if (DeviceHelper.isNotEmpty(value))
			stored = md5Base64(value);
		return stored;
	}

	/**
	 * The digest is encoded with BinaryCodec and read back as UTF-8 text. If MD5 or UTF-8 is
	 * unavailable, the raw value is returned unhashed.
	 */
	private String md5Base64(String value)
	{
		try
		{
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(value.getBytes("UTF-8"));
			return new String(BinaryCodec.encode(digest.digest()), "UTF-8");
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e)
		{
			return value;
		}
	}
}
