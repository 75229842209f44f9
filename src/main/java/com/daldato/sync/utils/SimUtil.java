/*
 * Reads the SIM serial from the telephony service and keeps a stored copy in private preferences.
 * A serial that is null, empty or made only of zeros counts as no SIM, so callers get false or a
 * fallback instead. The stored value is independent of the card and is read and written only
 * through getStoredSim and storeSim.
 */
package com.daldato.sync.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class SimUtil {

    public static boolean hasSim(Context context) {
        return !isBlankSim(readSimSerial(context));
    }

    public final static String getSimOrDefault(Context context, String whenFailed) {
        final String sim = readSimSerial(context);
        return isBlankSim(sim) ? whenFailed : sim;
    }

    /**
     * Returns the last stored serial or null, whatever card is in the device now.
     */
    public final static String getStoredSim(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "sync_device", Context.MODE_PRIVATE);

        return prefs.getString("_sim", null);

    }

    /**
     * A blank serial, such as "00000000", is replaced by "000000".
     */
    public final static String getSimOrZeros(Context context) {
        return getSimOrDefault(context, "000000");
    }

    /**
     * A null sim removes the stored key instead of storing null; commit writes synchronously and
     * returns whether it succeeded.
     */
    public final static boolean storeSim(Context context, String sim) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "sync_device", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (sim == null) {
            editor.remove("_sim");
        } else {
            editor.putString("_sim", sim);
        }
        return editor.commit();
    }

    private static String readSimSerial(Context context) {
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimSerialNumber();
    }

    /**
     * "[0]+" must match the whole string, so "0000" is blank but "0010" is not.
     */
    private final static boolean isBlankSim(String sim) {
        return TextUtils.isEmpty(sim) || sim.matches("[0]+");
    }

}
