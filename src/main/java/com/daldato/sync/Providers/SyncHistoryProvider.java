/*
 * Gives access to the synh history table in two ways. A ContentProvider answers query only for the
 * exact historyUri, and static queryHistory, insertHistory and updateHistory methods work without
 * a provider instance. All paths share one static dbHelper, set by onCreate or lazily from the
 * caller's context by the static methods. The remaining ContentProvider methods return 0 or null
 * and change nothing.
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

import com.daldato.sync.Providers.uri.HistoryUris;

public class SyncHistoryProvider extends ContentProvider {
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
        if (dbHelper == null) {
            return false;
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {

        SQLiteQueryBuilder builder;
        String orderBy;
        Cursor cursor;

        cursor = null;
        builder = new SQLiteQueryBuilder();

        // Exact URI equality is required, and the st DESC default applies only when sortOrder is
        // null, not when it is empty.
        if (HistoryUris.historyUri.equals(uri)) {
            builder.setTables("synh");
            orderBy = sortOrder != null ? sortOrder : "st DESC";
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

    /**
     * Runs the same query as query(), for callers that have a Context but no provider instance.
     */
    public static Cursor queryHistory(Uri uri, String[] projection,
            String selection, String[] selectionArgs,
            String sortOrder, Context context){

        SQLiteQueryBuilder builder;
        String orderBy;
        Cursor cursor;

        // Lazy setup lets the static methods run before, or without, the provider's onCreate.
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(context);
        }

        if (dbHelper == null) {
            return null;
        }

        cursor = null;
        builder = new SQLiteQueryBuilder();

        if (HistoryUris.historyUri.equals(uri)) {
            builder.setTables("synh");
            orderBy = sortOrder != null ? sortOrder : "st DESC";
            cursor = builder.query(dbHelper.getReadableDatabase(), projection, selection,
                    selectionArgs, null, null,
                    orderBy);
        }

        return cursor;

    }

    public static Uri insertHistory(Uri uri, ContentValues values, Context context){

        SQLiteDatabase db;
        Uri retUri = null;

        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(context);
        }

        if (dbHelper == null) {
            return null;
        }

        // Values are inserted as given with no required keys. The returned Uri is null on every
        // path, so callers cannot learn the new row id here.
        if (HistoryUris.historyUri.equals(uri)) {
            db = dbHelper.getWritableDatabase();
            if (values == null) {
                return retUri;
            }

            db.insert("synh", null, values);
        }

        return retUri;

    }

    public static int updateHistory(Uri uri, ContentValues values, String selection,
            String[] selectionArgs, Context context){
        SQLiteDatabase db;
        int count = 0;

        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(context);
        }

        if (dbHelper == null) {
            return count;
        }

        if (HistoryUris.historyUri.equals(uri)) {
            db = dbHelper.getWritableDatabase();
            // Returns the number of rows changed. A null selection updates every history row, and
            // a URI other than historyUri returns 0.
            count = db.update("synh", values, selection, selectionArgs);
        }

        return count;
    }

}
