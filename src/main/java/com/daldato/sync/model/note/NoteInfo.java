/*
 * Carries one note between the local note provider and the server. The cursor constructor,
 * toContentValues and toDirtyValues map provider columns, while readJson and the toInsertJson and
 * toUpdateJson methods map server keys. The record-table hooks from SyncItem (digest, insert
 * values and update values) return null, and isEmpty is always false.
 */
package com.daldato.sync.model.note;

import android.content.ContentValues;
import android.database.Cursor;

import com.daldato.sync.Providers.uri.NoteUris;
import com.daldato.sync.model.SyncItem;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteInfo implements NoteUris, SyncItem {
    /**
     * -1 until set from a cursor or from the lid key.
     */
    public long localId = -1;

    public long createdAt;
    public long updatedAt;
    public int type;
    public String body;
    public String extra;

    /**
     * Set only from server JSON; clearSyncState resets it together with remoteId.
     */
    public int store;

    public String remoteId;
    public int dirty;
    public int deleted;

    public NoteInfo() {
    }

    /**
     * type, extra and store are not read here and keep their defaults.
     */
    public NoteInfo(Cursor c) {
        localId = c.getLong(c.getColumnIndex("_id"));
        createdAt = c.getLong(c.getColumnIndex("_ct"));
        updatedAt = c.getLong(c.getColumnIndex("_ut"));

        body = c.getString(c.getColumnIndex("nb"));
        remoteId = c.getString(c.getColumnIndex("sid"));
        deleted = c.getInt(c.getColumnIndex("deleted"));
        dirty = c.getInt(c.getColumnIndex("dirty"));
    }

    public ContentValues toContentValues() {
        // Full row for insertion: dirty is always written as 0 whatever the field holds, and extra
        // goes in the an column.
        ContentValues values = new ContentValues();
        values.put("_ct", createdAt);
        values.put("_ut", updatedAt);
        values.put("nb", body);
        values.put("sid", remoteId);
        values.put("deleted", deleted);
        values.put("dirty", 0);
        values.put("an", extra);
        return values;
    }

    public ContentValues toDirtyValues() {
        // Only the edited parts: modify time, body and deleted flag, with dirty again forced to 0.
        // Creation time and sid are left out.
        ContentValues values = new ContentValues();
        values.put("_ut", updatedAt);
        values.put("nb", body);
        values.put("deleted", deleted);
        values.put("dirty", 0);
        return values;
    }

    /**
     * Only keys that are present overwrite fields, so a partial payload keeps the rest. The server
     * keys createTime, modifyTime and content map to createdAt, updatedAt and body.
     */
    public void readJson(JSONObject json) throws JSONException {
        if (json.has("lid")) {
            localId = json.getLong("lid");
        }
        if (json.has("createTime")) {
            createdAt = json.getLong("createTime");
        }
        if (json.has("modifyTime")) {
            updatedAt = json.getLong("modifyTime");
        }
        if (json.has("content")) {
            body = json.getString("content");
        }

        if (json.has("id")) {
            remoteId = json.getString("id");
        }
        if (json.has("store")) {
            store = json.getInt("store");
        }
    }

    @Override
    public String toString() {
        return "NoteInfo [id="
                + localId + ", createdAt=" + createdAt + ", updatedAt="
                + updatedAt + ", type=" + type + ", body=" + body
                + ", sid=" + remoteId + ", store=" + store + "]";
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void clearSyncState() {
        store = 0;
        remoteId = null;
    }

    @Override
    public String getDigest() {
        return null;
    }

    @Override
    public ContentValues getInsertValues() {
        return null;
    }

    @Override
    public ContentValues getUpdateValues() {
        return null;
    }

    @Override
    public JSONObject toInsertJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("lid", localId);
            json.put("createTime", createdAt);
            json.put("modifyTime", updatedAt);
            json.put("content", body);
        } catch (JSONException e) {
            json = null;
        }
        return json;
    }

    @Override
    public JSONObject toUpdateJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("modifyTime", updatedAt);
            json.put("content", body);
            json.put("id", remoteId);
        } catch (JSONException e) {
            json = null;
        }
        return json;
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
    public String getSid() {
        return remoteId;
    }
}
