/*
 * Exposes the sydr table as a ContentProvider whose only working operation is query on the exact
 * deleteRecordUri. Inserts go through the static insertDeleteRecord rather than insert(). The
 * static dbHelper is set by onCreate, or from the caller's context when insertDeleteRecord runs
 * first.
 */
package com.daldato.sync.Providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.daldato.sync.Providers.uri.DeleteRecordUris;

public class SyncDeleteRecordProvider extends ContentProvider {
    /**
     * Static so the static insert helper and the provider instance share one DatabaseHelper.
     */
    private static SQLiteOpenHelper dbHelper;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        dbHelper = DatabaseHelper.getInstance(getContext());
        return dbHelper != null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {

        SQLiteQueryBuilder builder;
        String orderBy;
        Cursor cursor;

        cursor = null;
        builder = new SQLiteQueryBuilder();

        // Uri.equals compares the whole URI, so an id suffix or query string makes this return
        // null. Only a null sortOrder falls back to ts DESC; an empty string is passed on.
        if (DeleteRecordUris.deleteRecordUri.equals(uri)) {
            builder.setTables("sydr");
            orderBy = sortOrder != null ? sortOrder : "ts DESC";
            cursor = builder.query(dbHelper.getReadableDatabase(), projection, selection,
                    selectionArgs, null, null,
                    orderBy);
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    public static Uri insertDeleteRecord(Uri uri, ContentValues values, Context context){

        SQLiteDatabase db;
        Uri retUri = null;

        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(context);
        }

        if (dbHelper == null) {
            return null;
        }

        // Any other URI writes nothing. retUri is never assigned, so the result is null whether or
        // not a row was written.
        if (DeleteRecordUris.deleteRecordUri.equals(uri)) {
            db = dbHelper.getWritableDatabase();
            if (values == null) {
                return retUri;
            }

            db.insert("sydr", null, values);
        }

        return retUri;
    }

}
