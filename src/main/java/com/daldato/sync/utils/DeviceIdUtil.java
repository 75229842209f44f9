package com.daldato.sync.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Returns the device id, or "null" if the device has none; returns null if the context is null.
 * 
 */
public class DeviceIdUtil {
    /**
     * The string "null" stands for a missing device id; only a null context returns real null.
     */
    public final static String getDeviceId(Context context) {
        if (context == null)
            return null;

        final TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        final String di = tm.getDeviceId();
        
        return (di == null) ? "null" : di;
    }
}
