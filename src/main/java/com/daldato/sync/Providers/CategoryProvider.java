/*
 * Gives query, insert and update access to the syns table through a lazily built singleton that
 * shares the package's DatabaseHelper. URIs under authority com.dianxin.sync.st match either the
 * whole table (code 0) or one row by numeric id (code 1). Each method branches on that code to
 * decide whether to add an _id condition. Inserts are accepted only on the table URI and return a
 * row URI built from StateUris.stateUri.
 */
package com.daldato.sync.Providers;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.daldato.sync.Providers.uri.StateUris;
import com.daldato.sync.utils.SelectionUtil;

public class CategoryProvider{

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI("com.dianxin.sync.st", "/", 0);
        URI_MATCHER.addURI("com.dianxin.sync.st", "/#", 1);
    }

    private static CategoryProvider instance = null;

    /**
     * Returns the cached instance. Only the first call's context is used, and a null one there
     * leaves dbHelper null.
     */
    public static CategoryProvider getInstance(Context context) {
        if (null != instance) {
            return instance;
        }

        instance = new CategoryProvider(context);
        return instance;
    }

    private SQLiteOpenHelper dbHelper;

    private CategoryProvider(Context context) {
        if (null != context) {
            this.dbHelper = DatabaseHelper.getInstance(context);
        }
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        Cursor cursor = null;
        int match = URI_MATCHER.match(uri);
        builder.setTables("syns");
        switch (match) {
            // Falls through to code 0: the id condition is appended to the builder and the same
            // query runs. SQLiteQueryBuilder then ANDs the caller's selection with that condition.
            case 1:
                builder.appendWhere("(_id = " + uri.getPathSegments().get(0)
                        + ")");
            case 0:
                // Ordering is passed as null, so the sortOrder argument has no effect and row
                // order is whatever SQLite returns.
                cursor = builder.query(dbHelper.getReadableDatabase(), projection, selection,
                        selectionArgs, null, null,
                        null);
                break;
            default:
                return null;
        }

        return cursor;
    }

    /**
     * Only match code 0 inserts. Code 1 and unmatched URIs return null. ct and an are required.
     * The result has the form stateUri/<row id>, so row 3 gives stateUri/3.
     */
    public Uri insert(Uri uri, ContentValues values) {
        Uri url = null;
        switch (URI_MATCHER.match(uri)) {
            case 0:
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                if (values == null) {
                    return url;
                }
                // Both ct and an must be present, even though ct has a column default of -1. A
                // missing key returns null without touching the table.
                if (!values.containsKey("ct")
                        || !values.containsKey("an")) {
                    return url;
                }
                long result = db.insert("syns", null, values);
                if (result == -1) {
                    return url;
                } else {
                    String stateId = String.valueOf(result);
                    Uri stateUri =
                            StateUris.stateUri.buildUpon().appendPath(stateId)
                                    .build();
                    url = stateUri;
                }
                break;
            case 1:
                return null;

        }
        return url;
    }

    /**
     * Returns the number of rows changed. Code 1 restricts to the _id from the path, and code 0
     * uses selection as given. An unmatched URI changes nothing.
     */
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String finalWhere;
        int count;
        switch (URI_MATCHER.match(uri)) {
            case 1:
                // The id text is concatenated as is. The # pattern guarantees digits, so for /12
                // the clause starts as _id=12 before the caller's selection is merged in.
                finalWhere =
                        "_id=" + uri.getPathSegments().get(0);

                finalWhere = SelectionUtil.combineSelections(finalWhere, selection);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                count = db.update("syns", values, finalWhere, selectionArgs);
                break;
            case 0:
                // On the table URI the caller's selection alone decides the rows, and a null
                // selection updates every row of syns.
                finalWhere = selection;
                SQLiteDatabase qdb = dbHelper.getWritableDatabase();
                count = qdb.update("syns", values, finalWhere, selectionArgs);
                break;
            default:
                count = 0;
                break;
        }

        return count;
    }

}
