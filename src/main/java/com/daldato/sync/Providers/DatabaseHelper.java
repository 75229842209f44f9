/*
 * Owns the schema of the sy.db SQLite database at version 11, shared by every class in the package
 * through one lazily created helper. onCreate builds all eight tables and their four indexes.
 * onUpgrade drops and rebuilds selected tables depending on the starting version and then reruns
 * the full create pass. Every statement uses IF NOT EXISTS, so that final pass adds only what is
 * missing after an upgrade.
 */
package com.daldato.sync.Providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper instance = null;

    /**
     * Only the first context is kept. Later callers get the same SQLiteOpenHelper and therefore
     * the same open database.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (null == instance) {
            instance = new DatabaseHelper(context);
        }

        return instance;
    }

    DatabaseHelper(Context context) {
        // Raising 11 makes existing installs run onUpgrade, and the version checks there are
        // written against this number.
        super(context, "sy.db", null, 11);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    private void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS syns (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "an TEXT," + "ct INTEGER DEFAULT -1," + "cv INTEGER DEFAULT -1,"
                + "ase INTEGER DEFAULT 1," + "lsc INTEGER DEFAULT -2," + "lst INTEGER DEFAULT -1);");

        db.execSQL("CREATE TABLE IF NOT EXISTS sdco (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "an TEXT,"
                + "raw_contact_id INTEGER,"
                + "sid TEXT UNIQUE,"
                + "md TEXT,"
                + "deleted INTEGER DEFAULT 0," + "lc INTEGER," + "v_ INTEGER NOT NULL DEFAULT "
                + "1" + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS sdm (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "an TEXT," + "mid INTEGER," + "sid TEXT UNIQUE," + "md TEXT,"
                + "sf INTEGER DEFAULT -1,"
                + "deleted INTEGER DEFAULT 0," + "lc INTEGER," + "v_ INTEGER NOT NULL DEFAULT "
                + "1" + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS sdcl (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "an TEXT,"
                + "cid INTEGER," + "sid TEXT UNIQUE,"
                + "md TEXT," + "deleted INTEGER DEFAULT 0," + "lc INTEGER," + "v_ INTEGER NOT NULL"
                + " DEFAULT " + "1" + ");");

        // Each index pairs a row key column with sid, so lookups filtering on the leading column,
        // or on both, can use it. sid is also UNIQUE on its own in these tables.
        db.execSQL("CREATE INDEX IF NOT EXISTS syncContactsRidAndSidIndex"
                + " ON sdco (raw_contact_id, sid); ");
        db.execSQL("CREATE INDEX IF NOT EXISTS syncMmsMidAndSidIndex"
                + " ON sdm (mid, sid); ");
        db.execSQL("CREATE INDEX IF NOT EXISTS syncCallCidAndSidIndex"
                + " ON sdcl (cid, sid); ");

        createNoteTable(db);
        createBackupTable(db);
        createDeleteRecordTable(db);
        createHistoryTable(db);
    }

    private final void createHistoryTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS synh (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "an TEXT," + "st LONG," + "sct INTEGER," + "sot INTEGER," + "d1 INTEGER,"
                + "d2 INTEGER," + "d3 INTEGER," + "d4 INTEGER," + "d5 INTEGER," + "d6 INTEGER,"
                + "dt1 TEXT," + "dt2 TEXT," + "dt3 TEXT);");
    }

    private final void createDeleteRecordTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS sydr (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "an TEXT," + "ct INTEGER," + "dt INTEGER," + "ts LONG);");
    }

    private final void createNoteTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS sdnt ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "an TEXT, nb TEXT, sid TEXT UNIQUE, "
                + "_ct LONG, _ut LONG, dirty INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0,"
                + "lc INTEGER, v_ INTEGER NOT NULL DEFAULT "
                + "1" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS syncNoteSidIndex ON sdnt (_id, sid); ");
    }

    private final void createBackupTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS sdb ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "bs INTEGER, an TEXT, bc LONG DEFAULT 0, bu LONG DEFAULT 0, "
                + " bt INTEGER DEFAULT 0, bcon INTEGER DEFAULT -1, bmms INTEGER DEFAULT -1,"
                + " bcal INTEGER DEFAULT -1, bn TEXT, bl INTEGER DEFAULT 0, bdk TEXT,"
                + " bdes TEXT, deleted INTEGER DEFAULT 0); ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Versions below 8 lose sdnt, synh and the four sync tables. sdnt is rebuilt here and the
        // rest by createTables at the end. Setting oldVersion to 8 lets the next step run as well.
        if (oldVersion < 8) {
            db.execSQL("DROP TABLE IF EXISTS sdnt");
            createNoteTable(db);
            db.execSQL("DROP TABLE IF EXISTS synh");
            db.execSQL("DROP TABLE IF EXISTS sdco");
            db.execSQL("DROP TABLE IF EXISTS sdm");
            db.execSQL("DROP TABLE IF EXISTS sdcl");
            db.execSQL("DROP TABLE IF EXISTS syns");
            oldVersion = 8;
        }

        // Reached directly from version 8 or through the step above, so any start below 9 rebuilds
        // sdb empty.
        if (oldVersion == 8) {
            db.execSQL("DROP TABLE IF EXISTS sdb");
            createBackupTable(db);
            oldVersion = 9;
        }

        // Traced from version 7, the steps run in order: the sync tables are dropped, sdb is
        // rebuilt at 8, synh and sydr are rebuilt at 9, and then createTables restores syns, sdco,
        // sdm, sdcl and the indexes. From 9 or 10, only synh and sydr are replaced and the other
        // tables keep their rows.
        if (oldVersion < 11) {
            db.execSQL("DROP TABLE IF EXISTS synh");
            db.execSQL("DROP TABLE IF EXISTS sydr");
            createDeleteRecordTable(db);
            createHistoryTable(db);
        }
        // createTables() only creates what does not exist yet.
        createTables(db);

    }
}
