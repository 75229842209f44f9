/*
 * Plain data holder for one SIM. GeminiDeviceManager fills it from a siminfo row plus per-slot
 * telephony calls, and the DeviceManager constructor fills it from the default single-SIM getters;
 * toJson and getDisplayLabel present it to callers.
 */
package com.daldato.account.device;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SimCardInfo {
    public long rowId;

    public int simId;

    public String iccId;

    public String displayName;

    public String number;

    public String subscriberId;

    public int phoneType;

    public int simState;

    /**
     * Package-private; readSimInfo sets it from the siminfo row, and toJson includes it.
     */
    int slot;

    public SimCardInfo() {
    }

    /**
     * Single-SIM form: simId and slot are -1, the row id is fixed at 1 and the display name is
     * empty. Example: number 123 gives the label " (123)".
     */
    public SimCardInfo(DeviceManager deviceManager) {
        simId = -1;
        rowId = 1;
        subscriberId = deviceManager.getSubscriberId();
        iccId = deviceManager.getSimSerialNumber();
        phoneType = deviceManager.getPhoneType();
        number = deviceManager.getLine1Number();
        displayName = "";
        simState = deviceManager.getSimState();
        slot = -1;
    }

    /**
     * Writes only simId, slot, number, display_name and the phone type under "mode"; ICCID,
     * subscriber id, row id and state are left out.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("simId", simId);
        json.put("slot", slot);
        json.put("number", number);
        json.put("display_name", displayName);
        json.put("mode", phoneType);
        return json;
    }

    /**
     * Example: displayName Work with number 123 gives "Work (123)"; a null or empty number gives
     * displayName alone.
     */
    public String getDisplayLabel() {
        if (TextUtils.isEmpty(number)) {
            return displayName;
        }

        StringBuilder sb = new StringBuilder()
                .append(displayName)
                .append(" (")
                .append(number)
                .append(")")
                ;

        return sb.toString();
    }
}
