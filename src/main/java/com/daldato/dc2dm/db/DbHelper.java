/*
 * Creates and upgrades the app's SQLite database, which holds a registration table indexed by ak
 * and pn, plus a track table. onCreate builds the tables and then the indexes. onUpgrade drops
 * both tables and rebuilds them, so every stored row is lost whenever the version number rises.
 */
package com.daldato.dc2dm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbHelper extends SQLiteOpenHelper {
	public DbHelper(Context context) {
		// Raising 5 makes existing installs run onUpgrade, which wipes both tables.
		super(context, "dc2dm.db", null, 5);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
		createIndexes(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (newVersion > oldVersion) {
			Log.i("DbHelper", "begin to update db");
			dropTables(db);
			createTables(db);
			createIndexes(db);
		}
	}
	public void createTables(SQLiteDatabase db) {
		// IF NOT EXISTS lets createTables and createIndexes run again on a database that already
		// has them, without failing.
		db.execSQL("CREATE TABLE IF NOT EXISTS registration ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "ak TEXT NOT NULL,"
				+ "pn TEXT NOT NULL,"
				+ "valid INTEGER NOT NULL DEFAULT 1,"
				+ "eh TEXT,"
				+ "tm INTEGER NOT NULL" + ");");

		db.execSQL("CREATE TABLE IF NOT EXISTS track ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "event TEXT NOT NULL,"
				+ "tm_s TEXT NOT NULL,"
				+ "tm_l INTEGER NOT NULL" + ");");
	}

	public void createIndexes(SQLiteDatabase db) {
		db.execSQL("CREATE INDEX IF NOT EXISTS registration_ak_index ON registration (ak);");
		db.execSQL("CREATE INDEX IF NOT EXISTS registration_pn_index ON registration (pn);");
	}
	
	private void dropTables(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS registration");
		db.execSQL("DROP TABLE IF EXISTS track");
	}
}
