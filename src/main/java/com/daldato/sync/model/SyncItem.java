package com.daldato.sync.model;

import android.content.ContentValues;

import org.json.JSONObject;

/**
 * Sync data interface.
 */
public interface SyncItem {

    void setSid(String sid);

    String getSid();

    long getLocalId();

    /**
     * Values of a new sync record row.
     */
    ContentValues getInsertValues();

    /**
     * Values that update a sync record row; they leave out sid.
     */
    ContentValues getUpdateValues();

    JSONObject toInsertJson();

    JSONObject toUpdateJson();

    String getDigest();

    void clearSyncState();

    boolean isEmpty();

    default boolean isModified() {
        return false;
    }
}
