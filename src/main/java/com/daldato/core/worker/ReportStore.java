package com.daldato.core.worker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * One store of statistics records waiting for upload ("r" or "o"), kept in the database
 * stat_<name>.db. The lock keeps two uploads of the same store apart.
 */
final class ReportStore {

    /**
     * Each store has its own database file, so "r" and "o" never share rows.
     */
    private final SQLiteDatabase db;

    /**
     * The flag is only advisory: add and readBatch do not check it, so uploaders must call
     * isLocked and lock themselves.
     */
    private boolean locked = false;

    public ReportStore(Context context, String name) {
        db = context.openOrCreateDatabase("stat_" + name + ".db", Context.MODE_PRIVATE, null);
        // AUTOINCREMENT keeps ids rising even after deletes. Records added after a readBatch
        // therefore always get ids above its timestamp, and markSent leaves them.
        db.execSQL("CREATE TABLE IF NOT EXISTS events (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)");
    }

    public synchronized boolean isLocked() {
        return locked;
    }

    public synchronized void lock() {
        locked = true;
    }

    public synchronized void unlock() {
        locked = false;
    }

    public void add(String record) {
        ContentValues values = new ContentValues();
        values.put("data", record);
        db.insert("events", null, values);
    }

    /**
     * The oldest records, at most max, as one JSON array; the batch's timestamp is the id of its
     * last record, for markSent. Null when the store is empty.
     */
    public ReportBatch readBatch(int max) {
        // In SQLite, a max of 0 returns nothing (so null), while a negative max means no limit.
        Cursor c = db.rawQuery("SELECT _id, data FROM events ORDER BY _id LIMIT ?", new String[] {String.valueOf(max)});
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            StringBuilder batch = new StringBuilder("[");
            long last;
            do {
                if (batch.length() > 1) {
                    batch.append(',');
                }
                // Records are joined as raw text, so each must already be JSON. {"a":1} and
                // {"b":2} give [{"a":1},{"b":2}].
                batch.append(c.getString(1));
                last = c.getLong(0);
            } while (c.moveToNext());
            return new ReportBatch(this, batch.append(']').toString(), last);
        } finally {
            c.close();
        }
    }

    /** Drops the records up to the given batch timestamp. */
    public void markSent(long last) {
        db.delete("events", "_id <= ?", new String[] {String.valueOf(last)});
    }
}
