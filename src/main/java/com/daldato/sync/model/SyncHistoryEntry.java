package com.daldato.sync.model;

import android.database.Cursor;

import com.daldato.sync.Providers.uri.HistoryUris;

/**
 * One row of the sync history. Its fields start at -1 or empty text, so a value never loaded can
 * be told apart from a stored one.
 */
public class SyncHistoryEntry implements HistoryUris {

    public long rowId = -1;
    public long syncTime = -1;
    public int syncedCount = -1;
    public int syncOrder = -1;
    public int extra1 = -1;
    public int extra2 = -1;
    public int extra3 = -1;
    public String extraText = "";
    public String accountName = "";

    public SyncHistoryEntry() {
    }

    /**
     * Reads only the columns the cursor actually has. A projection that leaves one out keeps that
     * field at its default, so partial queries work.
     */
    public SyncHistoryEntry(Cursor cursor) {

        int idColumn = cursor.getColumnIndex("_id");
        if (idColumn >= 0) {
            rowId = cursor.getLong(idColumn);
        }

        int syncDateColumn = cursor.getColumnIndex("st");
        if (syncDateColumn >= 0) {
            syncTime = cursor.getLong(syncDateColumn);
        }

        int countColumn = cursor.getColumnIndex("sct");
        if (countColumn >= 0) {
            syncedCount = cursor.getInt(countColumn);
        }

        int orderColumn = cursor.getColumnIndex("sot");
        if (orderColumn >= 0) {
            syncOrder = cursor.getInt(orderColumn);
        }

        int extra1Column = cursor.getColumnIndex("d1");
        if (extra1Column >= 0) {
            extra1 = cursor.getInt(extra1Column);
        }

        int extra2Column = cursor.getColumnIndex("d2");
        if (extra2Column >= 0) {
            extra2 = cursor.getInt(extra2Column);
        }

        int extra3Column = cursor.getColumnIndex("d3");
        if (extra3Column >= 0) {
            extra3 = cursor.getInt(extra3Column);
        }

        // Text columns can yield null here, replacing the empty default.
        int nameColumn = cursor.getColumnIndex("an");
        if (nameColumn >= 0) {
            accountName = cursor.getString(nameColumn);
        }

        int textColumn = cursor.getColumnIndex("dt1");
        if (textColumn >= 0) {
            extraText = cursor.getString(textColumn);
        }

    }

}
