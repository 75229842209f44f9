/*
 * Dual-SIM DeviceManager that reaches per-slot telephony and SMS calls by reflection on vendor
 * methods whose names end in Gemini. simId 0 and 1 map to slots 0 and 1, and any other id falls
 * back to the single-SIM calls of DeviceManager. Each reflected Method is looked up once and
 * cached in a field; a failed lookup or call is logged and leaves a default result. SIM details
 * come from the SimInfo.CONTENT_URI table, matched by each slot's serial and cached per simId. A
 * second pair of maps, loaded once, converts between ICCIDs and siminfo row ids for sim id columns
 * in ContentValues and Cursors.
 */
package com.daldato.account.device;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class GeminiDeviceManager extends DeviceManager {

    private static final String TAG = "Ahong73DeviceManager";

    private static DeviceManager instance;

    /**
     * Maps 0 and 1 to themselves and every other value to -1, which callers treat as a request for
     * the default single-SIM API. Example: toGeminiSlot(2) is -1, so sendText(..., 2) uses
     * SmsManager.sendTextMessage.
     */
    public static final int toGeminiSlot(int simId) {
        int slot = -1;
        switch (simId) {
            case 0:
                slot = 0;
                break;

            case 1:
                slot = 1;
                break;

        }
        return slot;
    }

    /**
     * This singleton is separate from the one in DeviceManager.
     */
    public static DeviceManager createInstance(Context context) {
        if (instance == null) {
            instance = new GeminiDeviceManager(context);
        }
        return instance;
    }

    /**
     * Slot ids walked by getSimInfos and refresh, set to 0 and 1 in the constructor.
     */
    protected int[] slotIds;
    /**
     * Integer simId to SimCardInfo. It holds only successful lookups, and refresh empties it.
     */
    protected HashMap simInfoCache;
    protected Class telephonyClass;
    protected Class smsManagerClass;

    protected Class geminiSmsManagerClass;

    /**
     * ICCID to siminfo row id, with simIdToIccId as the reverse. Both stay null until loadSimCache
     * first runs and are never reloaded after that.
     */
    HashMap iccIdToSimId;

    HashMap simIdToIccId;

    /**
     * This and the Method fields below start null and are filled by the first successful getMethod
     * call in the matching accessor.
     */
    Method deviceIdGeminiMethod;

    Method simSerialGeminiMethod;

    Method subscriberIdGeminiMethod;

    Method phoneTypeGeminiMethod;

    Method reservedMethod = null;

    Method simStateGeminiMethod = null;

    Method sendTextGeminiMethod;

    Method sendMultipartGeminiMethod;

    Method spareGeminiMethod = null;

    GeminiDeviceManager(Context context) {
        super(context);

        simInfoCache = new HashMap();
        telephonyClass = telephony.getClass();
        smsManagerClass = smsManager.getClass();
        slotIds = new int[] {
                0, 1
        };
        // refresh reads simInfoCache and slotIds, so it must run after they are assigned; it fills
        // the cache for both slots at construction.
        refresh();
    }

    /**
     * Loads the vendor SMS class by name once and reuses it on later calls. Returns false when the
     * class is not present, and the send methods then log and drop the message.
     */
    private final boolean loadGeminiSmsManager() {
        try {
            if (geminiSmsManagerClass == null) {
                geminiSmsManagerClass = Class.forName("android.telephony.gemini.GeminiSmsManager");
            }
        } catch (ClassNotFoundException e) {
            Log.w(TAG, e);
            return false;
        }
        return true;
    }

    @Override
    public void sendMultipartText(String destinationAddress, String scAddress, ArrayList parts,
            ArrayList sentIntents, ArrayList deliveryIntents, int simId) {
        int slot = toGeminiSlot(simId);
        // Slot -1 sends through the default SmsManager with the standard argument order.
        if (slot == -1) {
            smsManager.sendMultipartTextMessage(destinationAddress, scAddress, parts, sentIntents,
                    deliveryIntents);
        } else {
            if (!loadGeminiSmsManager()) {
                Log.w(TAG, "Fails to load gemini sms manager");
                return;
            }
            try {
                if (sendMultipartGeminiMethod == null) {
                    // In the vendor signature the slot sits between parts and the intent lists,
                    // unlike the standard call.
                    sendMultipartGeminiMethod = geminiSmsManagerClass.getMethod(
                            "sendMultipartTextMessageGemini", String.class, String.class,
                            ArrayList.class, int.class, ArrayList.class, ArrayList.class);
                }

                if (sendMultipartGeminiMethod != null) {
                    // Invoked with a null receiver, so the vendor method is static. Any exception,
                    // including one thrown by the send, is logged and not rethrown.
                    sendMultipartGeminiMethod.invoke(null, destinationAddress, scAddress, parts,
                            slot, sentIntents, deliveryIntents);
                }
            } catch (Exception e) {
                Log.w(TAG, e);
            }
        }
    }

    @Override
    public void sendText(String destinationAddress, String scAddress, String text,
            PendingIntent sentIntent, PendingIntent deliveryIntent, int simId) {
        int slot = toGeminiSlot(simId);
        if (slot == -1) {
            smsManager.sendTextMessage(destinationAddress, scAddress, text, sentIntent,
                    deliveryIntent);
        } else {
            if (!loadGeminiSmsManager()) {
                Log.w(TAG, "Fails to load gemini sms manager");
                return;
            }
            try {
                if (sendTextGeminiMethod == null) {
                    sendTextGeminiMethod = geminiSmsManagerClass.getMethod(
                            "sendTextMessageGemini", String.class, String.class, String.class, int.class,
                            PendingIntent.class, PendingIntent.class);
                }

                if (sendTextGeminiMethod != null) {
                    sendTextGeminiMethod.invoke(null, destinationAddress, scAddress, text, slot,
                            sentIntent, deliveryIntent);
                }
            } catch (Exception e) {
                Log.w(TAG, e);
            }
        }
    }

    /**
     * Returns 0 (TelephonyManager.SIM_STATE_UNKNOWN) when reflection fails, not SIM_STATE_ABSENT,
     * so getSimInfos still tries to query such a slot.
     */
    public int getSimStateForSlot(int simId) {
        int result = 0;
        int slot = toGeminiSlot(simId);
        if (slot == -1) {
            result = getSimState();
        } else {
            try {
                if (simStateGeminiMethod == null) {
                    simStateGeminiMethod = telephonyClass.getMethod("getSimStateGemini",
                            new Class[] {
                                int.class
                            });
                }
                // The slot is passed boxed as an Integer, and the Integer result is unboxed.
                result = ((Integer)simStateGeminiMethod.invoke(telephony,
                        new Object[] {
                            Integer.valueOf(slot)
                        })).intValue();
            } catch (SecurityException e) {
                Log.w(TAG, e);
            } catch (NoSuchMethodException e) {
                Log.w(TAG, e);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, e);
            } catch (IllegalAccessException e) {
                Log.w(TAG, e);
            } catch (InvocationTargetException e) {
                Log.w(TAG, e);
            }

        }
        return result;
    }

    /**
     * Null when reflection fails; simId outside 0 and 1 gives the default device id.
     */
    @Override
    public String getDeviceIdForSlot(int simId) {
        String imei = null;
        int geminiSlot = toGeminiSlot(simId);
        if (geminiSlot == -1) {
            imei = getDeviceId();
        } else {
            try {
                if (deviceIdGeminiMethod == null) {
                    deviceIdGeminiMethod = telephonyClass.getMethod("getDeviceIdGemini",
                            new Class[] {
                                int.class
                            });
                }
                imei = (String)deviceIdGeminiMethod.invoke(telephony, new Object[] {
                    Integer.valueOf(geminiSlot)
                });
            } catch (SecurityException e) {
                Log.w(TAG, e);
            } catch (NoSuchMethodException e) {
                Log.w(TAG, e);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, e);
            } catch (IllegalAccessException e) {
                Log.w(TAG, e);
            } catch (InvocationTargetException e) {
                Log.w(TAG, e);
            }
        }
        return imei;
    }

    /**
     * Serial of the SIM in the slot, which querySimInfo matches against icc_id; null when
     * reflection fails.
     */
    public String getSimSerialForSlot(int simId) {
        String result = null;
        int geminiSlot = toGeminiSlot(simId);
        if (geminiSlot == -1) {
            result = getSimSerialNumber();
        } else {
            try {
                if (simSerialGeminiMethod == null) {
                    simSerialGeminiMethod = telephonyClass.getMethod("getSimSerialNumberGemini",
                            new Class[] {
                                int.class
                            });
                }
                result = (String)simSerialGeminiMethod.invoke(telephony, new Object[] {
                    Integer.valueOf(geminiSlot)
                });
            } catch (SecurityException e) {
                Log.w(TAG, e);
            } catch (NoSuchMethodException e) {
                Log.w(TAG, e);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, e);
            } catch (IllegalAccessException e) {
                Log.w(TAG, e);
            } catch (InvocationTargetException e) {
                Log.w(TAG, e);
            }
        }
        return result;
    }

    /**
     * Result comes from getSubscriberIdGemini or, for slot -1, getSubscriberId; the local named
     * iccId holds that subscriber id, and it is null when reflection fails.
     */
    @Override
    public String getSubscriberIdForSlot(int simId) {
        String iccId = null;
        int geminiSlot = toGeminiSlot(simId);
        if (geminiSlot == -1) {
            iccId = getSubscriberId();
        } else {
            try {
                if (subscriberIdGeminiMethod == null) {
                    subscriberIdGeminiMethod = telephonyClass.getMethod("getSubscriberIdGemini",
                            new Class[] {
                                int.class
                            });
                }
                iccId = (String)subscriberIdGeminiMethod.invoke(telephony, new Object[] {
                    Integer.valueOf(geminiSlot)
                });
            } catch (SecurityException e) {
                Log.w(TAG, e);
            } catch (NoSuchMethodException e) {
                Log.w(TAG, e);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, e);
            } catch (IllegalAccessException e) {
                Log.w(TAG, e);
            } catch (InvocationTargetException e) {
                Log.w(TAG, e);
            }
        }
        return iccId;
    }

    /**
     * Returns 0 (TelephonyManager.PHONE_TYPE_NONE) when reflection fails.
     */
    public int getPhoneTypeForSlot(int simId) {
        int mode = 0;
        int geminiSlot = toGeminiSlot(simId);
        if (geminiSlot == -1) {
            mode = getPhoneType();
        } else {
            try {
                if (phoneTypeGeminiMethod == null) {
                    phoneTypeGeminiMethod = telephonyClass.getMethod("getPhoneTypeGemini",
                            new Class[] {
                                int.class
                            });
                }
                mode = ((Integer)phoneTypeGeminiMethod.invoke(telephony, new Object[] {
                    Integer.valueOf(geminiSlot)
                })).intValue();
            } catch (SecurityException e) {
                Log.w(TAG, e);
            } catch (NoSuchMethodException e) {
                Log.w(TAG, e);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, e);
            } catch (IllegalAccessException e) {
                Log.w(TAG, e);
            } catch (InvocationTargetException e) {
                Log.w(TAG, e);
            }
        }
        return mode;
    }

    /**
     * One entry per slot id, in slotIds order. Absent slots and slots whose lookup fails stay
     * null. Example: a SIM only in slot 0 gives [info0, null].
     */
    @Override
    public SimCardInfo[] getSimInfos() {
        int N = slotIds.length;
        SimCardInfo[] result = new SimCardInfo[N];
        for (int i = 0; i < N; i++) {
            int simId = slotIds[i];
            int state = getSimStateForSlot(simId);
            if (state == TelephonyManager.SIM_STATE_ABSENT) {
                continue;
            }

            result[i] = getSimInfo(simId);
        }
        return result;
    }

    /**
     * Served from the cache when present; otherwise the slot is queried and only a non-null result
     * is cached, so a failed slot is queried again on every call.
     */
    public SimCardInfo getSimInfo(int simId) {
        SimCardInfo info = null;
        if (simInfoCache.containsKey(Integer.valueOf(simId))) {
            info = (SimCardInfo)simInfoCache.get(Integer.valueOf(simId));
        } else {
            info = querySimInfo(simId);
            if (info != null) {
                simInfoCache.put(Integer.valueOf(simId), info);
            }
        }
        return info;
    }

    /**
     * Needs a non-empty serial for the slot and reads the first siminfo row whose icc_id matches
     * it. It then sets simId, phoneType, subscriberId and simState from live per-slot calls, since
     * the row supplies only the id, ICCID, name, number and slot.
     */
    private SimCardInfo querySimInfo(int simId) {
        String iccId = getSimSerialForSlot(simId);
        if (TextUtils.isEmpty(iccId)) {
            Log.w(TAG, "No Empty Sim is Allowed to Query");
            return null;
        }

        if (simInfoCache.containsKey(Integer.valueOf(simId))) {
            simInfoCache.remove(Integer.valueOf(simId));
        }

        ContentResolver cr = context.getContentResolver();
        final String where = "icc_id=?";
        final String[] selectionArgs = {
            iccId
        };
        // The ICCID is bound as a selection argument rather than concatenated into the where
        // clause.
        Cursor cursor = cr.query(SimInfo.CONTENT_URI, null, where, selectionArgs, null);
        if (cursor == null) {
            return null;
        }

        SimCardInfo info = null;
        try {
            // Only the first matching row is read. A missing column throws from
            // getColumnIndexOrThrow, is logged here and leaves info null.
            if (cursor.moveToFirst()) {
                info = readSimInfo(cursor);
            }
        } catch (Exception e) {
            Log.w(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // no matching row or a failed read
        if (info == null) {
            return null;
        }

        info.simId = simId;
        info.phoneType = getPhoneTypeForSlot(simId);
        info.subscriberId = getSubscriberIdForSlot(simId);
        info.simState = getSimStateForSlot(simId);
        return info;
    }

    /**
     * Maps the current row to a SimCardInfo; the caller must already have moved the cursor onto a
     * row.
     */
    private static final SimCardInfo readSimInfo(Cursor cursor) {
        SimCardInfo info = new SimCardInfo();
        info.rowId = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID));
        info.iccId = cursor.getString(cursor.getColumnIndexOrThrow("icc_id"));
        info.displayName = cursor.getString(cursor.getColumnIndexOrThrow("display_name"));
        info.number = cursor.getString(cursor.getColumnIndexOrThrow("number"));
        info.slot = cursor.getInt(cursor.getColumnIndexOrThrow("slot"));
        return info;
    }

    /**
     * Drops every cached SimCardInfo and reloads each slot; the ICCID and row id maps are not
     * reset.
     */
    @Override
    public void refresh() {
        simInfoCache.clear();
        int N = slotIds.length;
        for (int i = 0; i < N; i++) {
            getSimInfo(slotIds[i]);
        }
    }

    @Override
    public boolean isMultiSim() {
        return true;
    }

    /**
     * Stores the siminfo row id of the SIM in that slot under sim_id; nothing is put when slot is
     * -1, cv is null or no row matches.
     */
    @Override
    public void putSimIdForSlot(ContentValues cv, int slot) {
        SimCardInfo info = getSimInfoForValues(cv, slot);
        if (info != null) {
            cv.put("sim_id", info.rowId);
        }
    }

    /**
     * Writes the sim_id column, while putLegacySimId writes simid; both consume a sim ICCID entry
     * through putSimIdColumn.
     */
    @Override
    public void putSimId(ContentValues cv) {
        putSimIdColumn(cv, "sim_id");
    }

    @Override
    public void putLegacySimId(ContentValues cv) {
        putSimIdColumn(cv, "simid");
    }

    /**
     * Reads the simid column, while readLegacySimId reads sim_id; each turns the stored row id
     * back into an ICCID.
     */
    @Override
    public String readSimId(Cursor cursor) {
        return readSimIdColumn(cursor, "simid");
    }

    @Override
    public String readLegacySimId(Cursor cursor) {
        return readSimIdColumn(cursor, "sim_id");
    }

    /**
     * Returns a fixed string, not a serial read from telephony; getSimSerialForSlot supplies
     * per-slot serials.
     */
    @Override
    public String getSimSerial() {
        return "00000000";
    }

    private SimCardInfo getSimInfoForValues(ContentValues cv, int simId) {
        if (simId == -1) {
            Log.w(TAG, "No Sim ID Saved as the default sim field is used");
            return null;
        }

        if (cv == null) {
            return null;
        }

        SimCardInfo info = getSimInfo(simId);
        return info;
    }

    /**
     * Returns null when the cursor is null, the column is absent or the row id is not in the
     * siminfo map.
     */
    private final String readSimIdColumn(Cursor cursor, String name) {
        if (cursor == null) {
            return null;
        }

        int index = cursor.getColumnIndex(name);
        if (index < 0) {
            return null;
        }

        long simId = cursor.getLong(index);
        return getIccIdForSimId(simId);
    }

    private final boolean hasSimKey(ContentValues cv) {
        if (cv == null) {
            return false;
        }

        return cv.containsKey("sim");
    }

    /**
     * Replaces a sim ICCID entry with its siminfo row id under name. With no sim key or an unknown
     * ICCID, -1 is written. Example: {sim: X}, where X is in row 3, becomes {name: 3}.
     */
    private final void putSimIdColumn(ContentValues cv, String name) {
        if (cv == null) {
            return;
        }

        long simId = -1;
        if (hasSimKey(cv)) {
            simId = getSimIdForIccId(cv.getAsString("sim"));
            cv.remove("sim");
        }
        cv.put(name, simId);
    }
    /**
     * Loads both maps on first use. Because they are non-null afterwards, a failed or empty load
     * is never retried.
     */
    private String getIccIdForSimId(long simId) {
        if (iccIdToSimId == null || simIdToIccId == null) {
            loadSimCache();
        }
        if (!simIdToIccId.containsKey(Long.valueOf(simId))) {
            return null;
        }
        return (String)simIdToIccId.get(Long.valueOf(simId));
    }

    private final long getSimIdForIccId(String raw) {
        if (iccIdToSimId == null) {
            loadSimCache();
        }
        if (!iccIdToSimId.containsKey(raw)) {
            return -1;
        }
        return ((Long)iccIdToSimId.get(raw)).longValue();
    }

    /**
     * Rebuilds both maps from every siminfo row, and both stay empty if the query returns null.
     * With a duplicate ICCID, iccIdToSimId keeps the last row's id, while simIdToIccId keeps every
     * id.
     */
    private final void loadSimCache() {
        iccIdToSimId = new HashMap();
        simIdToIccId = new HashMap();

        Cursor cursor = context.getContentResolver().query(SimInfo.CONTENT_URI, null, null, null,
                null);
        if (cursor == null) {
            return;
        }

        int idIdx = cursor.getColumnIndexOrThrow(BaseColumns._ID);
        int iccIdIdx = cursor.getColumnIndexOrThrow("icc_id");
        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idIdx);
                String iccId = cursor.getString(iccIdIdx);
                // Autoboxing stores the id as a Long, matching the Long.valueOf keys used in the
                // lookups.
                iccIdToSimId.put(iccId, id);
                simIdToIccId.put(id, iccId);
            }
        } catch (Exception e) {
            Log.w(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
