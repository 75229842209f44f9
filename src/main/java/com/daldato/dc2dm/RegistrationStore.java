package com.daldato.dc2dm;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.daldato.dc2dm.db.DbHelper;
import com.daldato.dc2dm.registration.Registration;

/**
 * The packages registered with the push server, kept in dc2dm.db's registration table.
 */
public class RegistrationStore {
    private static RegistrationStore instance;

    private final DbHelper helper;

    private RegistrationStore(Context context) {
        helper = new DbHelper(context);
    }

    public static synchronized RegistrationStore getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the singleton holds on to no activity.
            instance = new RegistrationStore(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isRegistered(String pkgName) {
        // Counts only rows marked valid. Invalid rows stay stored but do not count.
        return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "registration",
                "valid = 1 AND pn = ?", new String[] { pkgName }) > 0;
    }

    public boolean hasRegistrations() {
        return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "registration",
                "valid = 1") > 0;
    }

    public synchronized void add(Registration registration) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Deleting first keeps at most one row per package among the rows written by add.
        db.delete("registration", "pn = ?", new String[] { registration.pkgName });
        ContentValues values = new ContentValues();
        values.put("ak", registration.apiKey);
        values.put("pn", registration.pkgName);
        // Stored as 1 or 0 to match the "valid = 1" queries.
        values.put("valid", registration.valid ? 1 : 0);
        values.put("eh", registration.extra);
        values.put("tm", registration.time);
        db.insert("registration", null, values);
    }

    public synchronized void remove(String pkgName) {
        helper.getWritableDatabase().delete("registration", "pn = ?", new String[] { pkgName });
    }
}
