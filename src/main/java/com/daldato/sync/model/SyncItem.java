package com.daldato.sync.model;

import android.content.ContentValues;

import org.json.JSONObject;

/**
 * Sync data interface.
 */
public interface SyncItem {

    void setSid(String sid);

    String getSid();

    long getId();

    ContentValues toContentValues();

    /**
     * In CallLogEvent, meta values match content values but leave out sid.
     */
    ContentValues toMetaValues();

    JSONObject toJson();

    JSONObject toSyncJson();

    String getHash();

    void reset();

    boolean isEmpty();
}
