/*
 * Holds one text message row, read from a provider cursor or from server JSON, and converts it
 * three ways: record values for the local sync table, JSON for upload, and a new row in the SMS
 * provider through save. The content hash is computed once from address and body and then cached.
 * The sort key is derived from status, read and type unless sortKey is set. store and remoteId
 * carry the sync state that clearSyncState wipes.
 */
package com.daldato.sync.model.message;

import android.provider.Telephony;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.daldato.account.device.DeviceManager;
import com.daldato.sync.model.SyncItem;
import com.daldato.sync.utils.HashUtil;
import com.daldato.sync.utils.MiscUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MmsInfo implements SyncItem {
    public long localId;
    public long threadId;
    public long date;
    public int read;
    public int seen;
    public int status;
    public int type;
    public int locked;
    public int protocol;
    public String address;
    public String body;
    public String serviceCenter;

    public int store;

    public String sim;

    public String remoteId;

    /**
     * Cached digest; null until getHash first runs and never recomputed afterwards, even if
     * address or body change.
     */
    public String hash = null;

    /**
     * -1 means no override, so getSortKey computes the key.
     */
    public int sortKey = -1;

    public MmsInfo() {
    }

    /**
     * The seen column is optional, and every other column is read without a check. The sim id is
     * read through DeviceManager from the same row.
     */
    public MmsInfo(Cursor c) {
        localId = c.getLong(c.getColumnIndex("_id"));
        threadId = c.getLong(c.getColumnIndex("thread_id"));
        date = c.getLong(c.getColumnIndex("date"));
        read = c.getInt(c.getColumnIndex("read"));
        if (c.getColumnIndex("seen") >= 0) {
            seen = c.getInt(c.getColumnIndex("seen"));
        }
        status = c.getInt(c.getColumnIndex("status"));
        type = c.getInt(c.getColumnIndex("type"));
        locked = c.getInt(c.getColumnIndex("locked"));
        protocol = c.getInt(c.getColumnIndex("protocol"));
        address = c.getString(c.getColumnIndex("address"));
        body = c.getString(c.getColumnIndex("body"));
        serviceCenter = c.getString(c.getColumnIndex("service_center"));
        sim = DeviceManager.getInstance(null).readLegacySimId(c);
    }

    @Override
    public void clearSyncState() {
        store = 0;
        remoteId = null;
    }

    @Override
    public String getSid() {
        return remoteId;
    }

    @Override
    public void setSid(String remoteId) {
        this.remoteId = remoteId;
    }

    @Override
    public long getLocalId() {
        return localId;
    }

    @Override
    public String getDigest() {
        return getHash();
    }

    /**
     * String concatenation turns a null part into the text null, so address 123 with no body
     * hashes the string 123null.
     */
    public String getHash() {
        if (hash != null) {
            return hash;
        } else {
            hash = HashUtil.hashString("" + address + body);
            return hash;
        }
    }

    @Override
    public ContentValues getInsertValues() {
        ContentValues values = new ContentValues();
        values.put("mid", localId);
        values.put("sid", remoteId);
        String hash = getHash();
        if ((hash != null) && (getSortKey() == 10)) {
        }
        values.put("deleted", 0);
        values.put("md", getHash());
        values.put("sf", getSortKey());
        return values;
    }

    @Override
    public ContentValues getUpdateValues() {
        ContentValues values = new ContentValues();
        values.put("mid", localId);
        String hash = getHash();
        if ((hash != null) && (getSortKey() == 10)) {
        }
        values.put("deleted", 0);
        values.put("md", getHash());
        values.put("sf", getSortKey());
        return values;
    }

    @Override
    public JSONObject toInsertJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("lid", localId);
            json.put("store", 0);
            json.put("date", date);
            json.put("read", read != 0);
            json.put("type", type);
            json.put("status", status);

            json.put("address", address);
            json.put("body", body);
            if (sim != null) {
                json.put("sim", sim);
            }
        } catch (JSONException e) {
            Log.e("MmsInfo", e.toString());
            json = null;
        }
        return json;
    }

    @Override
    public JSONObject toUpdateJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", remoteId);
            json.put("read", read != 0);
            json.put("store", 0);
            json.put("type", type);
            json.put("status", status);
        } catch (JSONException ex) {
            Log.e("MmsInfo", ex.toString());
            json = null;
        }
        return json;
    }

    /**
     * Only keys that are present overwrite fields, except read and seen, which default to 1 when
     * missing; read arrives as a boolean and is stored as 1 or 0.
     */
    public void readJson(JSONObject json) throws JSONException {
        if (json.has("lid")) localId = json.getLong("lid");
        if (json.has("date")) date = json.getLong("date");
        if (json.has("read")) {
            read = json.getBoolean("read") ? 1
                    : 0;
        } else {
            read = 1;
        }
        if (json.has("seen")) {
            seen = json.getInt("seen");
        } else {
            seen = 1;
        }
        if (json.has("type")) type = json.getInt("type");
        if (json.has("status")) status = json.getInt("status");

        if (json.has("protocol")) protocol = json.getInt("protocol");
        if (json.has("address")) address = json.getString("address");
        if (json.has("body")) body = json.getString("body");

        if (json.has("store")) store = json.getInt("store");

        if (json.has("id")) remoteId = json.getString("id");

        if (json.has("sim")) {
            sim = json.getString("sim");
        }
    }

    @Override
    public boolean isEmpty() {
        return ((body == null || body.equals("")) && (address == null || address.equals("")));
    }

    @Override
    public String toString() {
        return new StringBuilder().append(" ").append(localId).append(" ").append(threadId)
                .append(" ")
                .append(date).append(" ").append(read).append(" ").append(seen).append(" ")
                .append(status).append(" ")
                .append(locked).append(" ").append(protocol).append(" ")
                .append(body).append(" ").append(address).append(" ").append(serviceCenter)
                .append(" ").append(sim).toString();
    }

    /**
     * Inserts only when store is 0 or less and returns null otherwise. Returns the new row's Uri,
     * or null if both attempts fail or an exception escapes insertRow.
     */
    public Uri save(Context context) {
        Uri uri = null;
        if (address != null && body == null) {
        }

        // at most two insert attempts, the second one with empty fields filled in
        if (store <= 0) {
            int count = 0;
            while (uri == null && count < 2) {
                try {
                    uri = insertRow(context);
                    if (uri == null) {
                        // After a failed try, a null address gets a fixed placeholder and a null
                        // body becomes empty before the second try.
                        count++;
                        if (address == null) {
                            address = "00000";
                        }
                        if (body == null) {
                            body = "";
                        }
                    } else {
                        count++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return uri;
                }
            }
        }

        return uri;
    }

    /**
     * Builds provider values and inserts them into the SMS content URI, with the thread id
     * resolved from the address; returns null on any failure.
     */
    private Uri insertRow(Context context) {
        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("read", read);
        // seen is written only above SDK 7 and when MiscUtil.isSeen returns true.
        if (Build.VERSION.SDK_INT > 7) {
            if (MiscUtil.isSeen(context)) {
                values.put("seen", seen);
            }
        }
        // every type other than 2 is written as 1
        if (type != 2) {
            // The field itself is overwritten, so the sort key changes afterwards. Example: status
            // 0, read 1, type 3 gives 113 before and 111 after.
            type = 1;
        }
        values.put("type", type);
        values.put("status", status);
        values.put("protocol", protocol);
        values.put("address", address);
        values.put("body", body);

        if (sim != null) {
            values.put("sim", sim);
            DeviceManager.getInstance(context).putSimId(values);
            // a device without a sim column takes none
            values.remove("sim");
        }
        try {
            if (values.size() > 0) {
                // getOrCreateThreadId finds or creates the conversation thread for the address, so
                // the new row is attached to it.
                values.put("thread_id",
                        Telephony.Threads.getOrCreateThreadId(context,
                                values.getAsString("address")));
                return context
                        .getContentResolver().insert(
                                Telephony.Sms.CONTENT_URI, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getSortKey() {
        // Example: status 0, read 1, type 2 gives ((0+1)*10+1)*10+2 = 112; a sortKey that has been
        // set is returned as is.
        return sortKey != -1 ? sortKey : (((status + 1) * 10 + read) * 10 + type);
    }
}
