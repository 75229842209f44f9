package com.daldato.core.net;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * The device's identifiers that the statistics track; each getter gives null when the phone does
 * not tell it.
 */
public class DeviceIds {

    /**
     * Getters that use this catch Exception, so a missing permission or service gives null instead
     * of an error.
     */
    private static TelephonyManager phone(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** IMEI (or MEID). */
    public static String getDeviceId(Context context) {
        try {
            return phone(context).getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    /** IMSI of the SIM; empty until the SIM is ready. */
    public static String getTelephonyId(Context context) {
        try {
            return phone(context).getSubscriberId();
        } catch (Exception e) {
            return null;
        }
    }

    /** MCC+MNC of the registered network. */
    public static String getOperatorCode(Context context) {
        try {
            return phone(context).getNetworkOperator();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Unlike most getters here, this one has no catch.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getWifiMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            return wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getSerialNumber(Context context) {
        return Build.SERIAL;
    }

    public static String getBluetoothAddress(Context context) {
        try {
            return BluetoothAdapter.getDefaultAdapter().getAddress();
        } catch (Exception e) {
            return null;
        }
    }

    /** The "Serial" line of /proc/cpuinfo. */
    public static String getCpuSerial(Context context) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            // The first line starting with "Serial" wins. A line without ':' yields the whole line
            // trimmed, since indexOf gives -1.
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.startsWith("Serial")) {
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (Exception e) {
        } finally {
            DeviceHelper.closeQuietly(reader);
        }
        return null;
    }

    public static String getBoardName(Context context) {
        return Build.BOARD;
    }

    public static String getBuildModel(Context context) {
        return Build.MODEL;
    }
}
