package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Phone stand-in (not part of the app): the system providers the sync engine reads and writes, in
 * one in-memory SQLite database: com.android.contacts (raw_contacts, data), call_log (calls), sms
 * and the mms-sms thread lookup (threadID?recipient=). Only their columns the app uses are kept.
 * As on the phone, deleting a raw contact without the sync-adapter flag only marks it deleted, and
 * each change is told to the observers of its URI.
 */
public class PhoneProvider extends ContentProvider {
    private static final String[] TABLES = {
        "raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, deleted INTEGER DEFAULT 0,"
                + " account_name TEXT, account_type TEXT, starred INTEGER DEFAULT 0,"
                + " times_contacted INTEGER DEFAULT 0, last_time_contacted INTEGER DEFAULT 0,"
                + " display_name TEXT)",
        "data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
                + " data1, data2, data3, data4, data5, data6, data7, data8, data9, data10,"
                + " is_primary INTEGER DEFAULT 0)",
        "calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
                + " duration INTEGER, type INTEGER, name TEXT, numbertype INTEGER,"
                + " numberlabel TEXT)",
        "sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
                + " date INTEGER, read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0,"
                + " status INTEGER DEFAULT -1, type INTEGER, locked INTEGER DEFAULT 0,"
                + " protocol INTEGER, body TEXT, service_center TEXT)",
        "threadID (_id INTEGER PRIMARY KEY AUTOINCREMENT, recipient TEXT UNIQUE)"
    };

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : TABLES) {
            db.execSQL("CREATE TABLE " + table);
        }
        return true;
    }

    /** The table a URI names: sms has none in its path, the others take their first segment. */
    private static String table(Uri uri) {
        return "sms".equals(uri.getAuthority()) ? "sms" : uri.getPathSegments().get(0);
    }

    private static boolean asSyncAdapter(Uri uri) {
        return uri.getQueryParameter("caller_is_syncadapter") != null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args,
            String sortOrder) {
        String recipient = uri.getQueryParameter("recipient");
        if (recipient != null) {
            db.execSQL("INSERT OR IGNORE INTO threadID (recipient) VALUES (?)",
                    new Object[] {recipient});
            selection = "recipient=?";
            args = new String[] {recipient};
        }
        return db.query(table(uri), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insertOrThrow(table(uri), null, values);
        return changed(uri, ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return changed(uri, db.update(table(uri), values, selection, args));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        if ("raw_contacts".equals(table(uri)) && !asSyncAdapter(uri)) {
            ContentValues deleted = new ContentValues();
            deleted.put("deleted", 1);
            return changed(uri, db.update("raw_contacts", deleted, selection, args));
        }
        // For raw_contacts this drops only those rows and leaves the data rows that point to them,
        // unlike Android, which removes those too.
        return changed(uri, db.delete(table(uri), selection, args));
    }

    private <T> T changed(Uri uri, T result) {
        getContext().getContentResolver().notifyChange(uri, null);
        return result;
    }

    @Override
    public String getType(Uri uri) {
        // Null for every URI in this stub; the real providers answer a MIME type for the URIs they
        // serve.
        return null;
    }
}
