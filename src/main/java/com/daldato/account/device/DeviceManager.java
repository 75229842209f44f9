/*
 * Base class for reading phone and SIM details and sending SMS, with one process-wide instance
 * chosen from the device model. The constructor fetches the TelephonyManager and the default
 * SmsManager that both subclasses use. Single-SIM getters delegate directly to TelephonyManager,
 * and slot-aware methods are left to subclasses. getSimInfoJson builds on the subclass's
 * getSimInfos. The put and read sim id hooks do nothing here and read methods return null, so
 * callers can use them on any device.
 */
package com.daldato.account.device;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class DeviceManager {
    private final String tag = "DeviceManager";

    /**
     * Cached result of getInstance; each subclass keeps a separate instance field of its own.
     */
    private static DeviceManager instance;

    protected Context context;
    protected TelephonyManager telephony;
    protected SmsManager smsManager;

    /**
     * Synchronized so that concurrent first calls create only one instance. The model is
     * lowercased and trimmed before it is compared. Only one model string selects the Gemini
     * implementation; every other model, including an empty one, gets the default. The first
     * caller's context is kept for the life of the process.
     */
    public static final synchronized DeviceManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        }

        String model = Build.MODEL;
        if (TextUtils.isEmpty(model)) {
            model = "";
        } else {
            model = model.toLowerCase().trim();
        }

        if ("xt800+".equals(model)) {
            instance = DefaultDeviceManager.createInstance(context);
        } else if ("ahong73_gb".equals(model)) {
            instance = GeminiDeviceManager.createInstance(context);
        } else {
            instance = DefaultDeviceManager.createInstance(context);
        }

        return instance;
    }

    public DeviceManager(Context context) {
        this.context = context;
        telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        smsManager = SmsManager.getDefault();
    }

    public int getSimState() {
        return telephony.getSimState();
    }

    public String getDeviceId() {
        return telephony.getDeviceId();
    }

    public String getSimSerialNumber() {
        return telephony.getSimSerialNumber();
    }

    public String getSubscriberId() {
        return telephony.getSubscriberId();
    }

    public String getLine1Number() {
        return telephony.getLine1Number();
    }

    public int getPhoneType() {
        return telephony.getPhoneType();
    }

    public abstract void sendMultipartText(String destinationAddress, String scAddress,
            ArrayList parts, ArrayList sentIntents, ArrayList deliveryIntents, int simId);

    public abstract void sendText(String destinationAddress, String scAddress, String text,
            PendingIntent sentIntent, PendingIntent deliveryIntent, int simId);

    public abstract String getDeviceIdForSlot(int slot);

    public String getSimSerial() {
        return getSimSerialNumber();
    }

    public abstract String getSubscriberIdForSlot(int slot);

    public abstract SimCardInfo[] getSimInfos();

    public abstract void refresh();

    public abstract boolean isMultiSim();

    public abstract void putSimIdForSlot(ContentValues cv, int slot);

    public void putSimId(ContentValues cv) {
    }

    public void putLegacySimId(ContentValues cv) {
    }

    public String readSimId(Cursor cursor) {
        return null;
    }

    public String readLegacySimId(Cursor cursor) {
        return null;
    }

    /**
     * Collects toJson of each SIM from getSimInfos and skips null entries; with activeOnly it also
     * skips any SIM not in SIM_STATE_READY. A JSONException ends the loop and the array built so
     * far is returned. Example: Gemini with slot 1 absent gives [info0, null], and the result
     * holds one object.
     */
    public final JSONArray getSimInfoJson(boolean activeOnly) {
        final JSONArray result = new JSONArray();
        SimCardInfo[] infos = getSimInfos();
        // A null array from getSimInfos counts as zero SIMs.
        int N = infos == null ? 0 : infos.length;
        try {
            for (int i = 0; i < N; i++) {
                SimCardInfo info = infos[i];
                if (info == null) {
                    continue;
                }

                if (activeOnly && info.simState != TelephonyManager.SIM_STATE_READY) {
                    continue;
                }

                result.put(info.toJson());
            }
        } catch (JSONException e) {
            Log.w(tag, e);
        }

        return result;
    }
}
