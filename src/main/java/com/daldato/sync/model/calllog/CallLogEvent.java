/*
 * Represents one call-log entry as a SyncItem, moving it between the system call log, a local sync
 * table and JSON. The cursor constructor reads a row from a call-log query, toCallLogJson and
 * fromJson carry the fields to and from JSON, and insert writes them back into the system call log
 * unless store is positive. computeHash derives a digest from number, date and duration that feeds
 * both the sync table's md column and getDigest. The store and sid fields hold sync state, which
 * clearSyncState resets.
 */
package com.daldato.sync.model.calllog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.util.Log;

import com.daldato.account.device.DeviceManager;
import com.daldato.sync.model.SyncItem;
import com.daldato.sync.utils.HashUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides applications access to call log.
 */
public class CallLogEvent implements SyncItem {

    /**
     * call log id.
     */
    public long logId;
    /**
     * the date and time when this call log was created, since the Epoch.
     */
    public long date = 0;
    /**
     * duration time of the call.
     */
    public long duration = 0;
    /**
     * the type of the number.
     */
    public int numberType = 0;
    /**
     * the type of call log.
     */
    public int type = 0;
    /**
     * the caller's name.
     */
    public String name;
    /**
     * the name of the number type.
     */
    public String numberLabel;
    /**
     * the number when call.
     */
    public String number;
    /**
     * the sim card id.
     */
    public String sim;

    /**
     * Server id, filled by fromJson from the key "id" or by setSid.
     */
    public String sid;

    /**
     * A value above 0 makes insert return null without writing; only fromJson sets it, and
     * clearSyncState resets it.
     */
    public int store = 0;

    /**
     * Cached digest from computeHash; null until first computed.
     */
    public String hash;

    /**
     * create object.
     */
    public CallLogEvent(Cursor cursor) {
        // No column index is checked for -1, so the cursor must come from a call-log query that
        // selects all of these columns.
        logId = cursor.getLong(cursor.getColumnIndex(CallLog.Calls._ID));
        date = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
        duration =
                cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION));
        numberType =
                cursor.getInt(cursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_TYPE));
        type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
        name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
        numberLabel =
                cursor.getString(cursor
                        .getColumnIndex(CallLog.Calls.CACHED_NUMBER_LABEL));
        number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
        // sim is read through DeviceManager rather than from a fixed column name.
        sim = DeviceManager.getInstance(null).readSimId(cursor);

    }

    public CallLogEvent() {
    }


    /**
     * Translate to callLog JSON data.
     *
     * @return The call log json data.
     */
    public JSONObject toCallLogJson() {
        // The org.json put with a null value drops the key, so a null name, numberLabel or number
        // is absent from the result, while store is always written as 0. Any JSONException makes
        // the method return null instead of a partial object.
        JSONObject json = new JSONObject();
        try {
            json.put("lid", this.logId);
            json.put("store", 0);
            json.put("date", this.date);
            json.put("duration", this.duration);
            json.put("numbertype", this.numberType);
            json.put("type", this.type);
            json.put("name", this.name);
            json.put("numberlabel", this.numberLabel);
            json.put("number", this.number);
            if (sim != null) {
                json.put("sim", sim);
            }
        } catch (JSONException e) {
            Log.e("CallLogInfo", e.toString());
            json = null;
        }
        return json;
    }

    /**
     * Fill from json data.
     */
    public void fromJson(JSONObject json) throws JSONException {
        // A missing key leaves its field as it was; "lid" maps to logId while "id" maps to sid.
        if (json.has("lid")) {
            this.logId = json.getLong("lid");
        }
        if (json.has("date")) {
            this.date = json.getLong("date");
        }
        if (json.has("duration")) {
            this.duration = json.getLong("duration");
        }
        if (json.has("numbertype")) {
            this.numberType = json.getInt("numbertype");
        }
        if (json.has("type")) {
            this.type = json.getInt("type");
        }
        if (json.has("name")) {
            this.name = json.getString("name");
        }
        if (json.has("numberlabel")) {
            this.numberLabel = json.getString("numberlabel");
        }
        if (json.has("number")) {
            this.number = json.getString("number");
        }
        if (json.has("id")) {
            this.sid = json.getString("id");
        }
        if (json.has("store")) {
            this.store = json.getInt("store");
        }
        if (json.has("sim")) {
            this.sim = json.getString("sim");
        }

    }

    /**
     * Returns the cached value once set, so later changes to number, date or duration do not
     * change what this returns.
     */
    public String computeHash() {
        if (hash != null) {
            return hash;
        }

        // The three values are joined as text before hashing, so number "555", date 1000 and
        // duration 30 hash the string "555100030", and a null number contributes "null".
        hash = HashUtil.hashString(number + date + duration);
        return hash;
    }

    @Override
    public String toString() {
        return new StringBuilder(128).append(number).append(' ').append(date)
                .append(' ').append(duration).append(' ').append(numberLabel)
                .append(' ').append(numberType).append(' ').append(type)
                .append(' ').append(sim).toString();
    }

    public Uri insert(Context context) {

        if (number == null || date < 0 || duration >= 0) {
        }
        // Only entries whose store is still 0, the default and the value clearSyncState restores,
        // reach the write below.
        if (store > 0) {
            return null;
        }
        Uri result = null;
        // Any exception from building the values or from the resolver insert is printed and
        // swallowed, and result stays null.
        try {
            ContentValues values = new ContentValues();
            values.put(CallLog.Calls.DATE, date);
            values.put(CallLog.Calls.DURATION, duration);
            values.put(CallLog.Calls.CACHED_NUMBER_TYPE, numberType);
            values.put(CallLog.Calls.TYPE, type);
            values.put(CallLog.Calls.CACHED_NAME, name);
            values.put(CallLog.Calls.CACHED_NUMBER_LABEL, numberLabel);
            values.put(CallLog.Calls.NUMBER, number);
            if (sim != null) {
                values.put("sim", sim);
                // Besides the sim key, DeviceManager adds its legacy sim value.
                DeviceManager.getInstance(context).putLegacySimId(values);
                // a device without a sim column takes none
                values.remove("sim");
            }
            if (values.size() > 0) {
                result =
                        context.getContentResolver()
                                .insert(CallLog.Calls.CONTENT_URI, values);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;

    }


    @Override
    public String getSid() {
        return sid;
    }

    @Override
    public long getLocalId() {
        return this.logId;
    }

    @Override
    public ContentValues getInsertValues() {
        // Row for the local sync table: cid links to the call-log id, md holds the digest, and
        // deleted starts at 0.
        ContentValues callLogValues = new ContentValues();
        callLogValues.put("cid", this.logId);
        callLogValues.put("md", this.computeHash());
        callLogValues.put("deleted", 0);
        callLogValues.put("sid", sid);
        return callLogValues;
    }

    @Override
    public ContentValues getUpdateValues() {
        ContentValues callLogValues = new ContentValues();
        callLogValues.put("cid", this.logId);
        callLogValues.put("md", this.computeHash());
        callLogValues.put("deleted", 0);
        return callLogValues;
    }

    @Override
    public JSONObject toInsertJson() {
        return this.toCallLogJson();
    }

    @Override
    public JSONObject toUpdateJson() {
        return null;
    }

    @Override
    public void setSid(String sid) {
        this.sid = sid;
    }

    @Override
    public String getDigest() {
        return this.computeHash();
    }

    @Override
    public void clearSyncState() {
        // Setting store back to 0 lets insert write this entry again.
        this.store = 0;
        this.sid = null;
    }

    @Override
    public boolean isEmpty() {
        // True only when number and name are both null and duration and date are both 0;
        // numberLabel, type, numberType and sim are not checked.
        return this.number == null && this.name == null
                && this.duration == 0 && this.date == 0;
    }

}
