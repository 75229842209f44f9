/*
 * Serves note records from the sdnt table through the shared DatabaseHelper, with code 0 for the
 * root URI and 1 for a numeric row id. Unlike MessageProvider, it keeps the Context so that an
 * insert, and any delete or update that touches a row, notifies observers of the URI the caller
 * passed. Implementing NoteUris brings noteUri into scope for building inserted-row URIs.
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
import android.text.TextUtils;

import com.daldato.sync.Providers.uri.NoteUris;
import com.daldato.sync.utils.SelectionUtil;

public class NoteProvider implements NoteUris {
    private static NoteProvider instance;

    private SQLiteOpenHelper dbHelper;

    /**
     * Used by notifyChange to reach the ContentResolver.
     */
    private Context context;

    private static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.dianxin.sync.nt", "/", 0);
        uriMatcher.addURI("com.dianxin.sync.nt", "/#", 1);
    }

    public static NoteProvider getInstance(Context context) {
        if (instance == null) {
            instance = new NoteProvider(context);
        }
        return instance;
    }

    private NoteProvider(Context context) {
        this.context = context;
        if (null != context) {
            this.dbHelper = DatabaseHelper.getInstance(context);
        }
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String groupBy = null;
        String orderBy = null;
        String having = null;
        Cursor c = null;

        qb.setTables("sdnt");
        switch (uriMatcher.match(uri)) {
        case 1:
            // No break: case 1 falls through into case 0, so a row query gets the same sort and
            // execution, filtered by _id.
            qb.appendWhere("( _id = " + uri.getPathSegments().get(0) + ")");
        case 0:
            if (TextUtils.isEmpty(sortOrder)) {
                // Newest _ut first when no order is given.
                orderBy = "_ut DESC";
            } else {
                orderBy = sortOrder;
            }
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();

            c = qb.query(db, projection, selection, selectionArgs, groupBy, having, orderBy);
            break;
        // Unmatched URIs return the null cursor set above.
        default:
            break;
        }
        return c;
    }

    public Uri insert(Uri uri, ContentValues initialValues) {
        // The switch has only a default branch, so any URI, matched or not, inserts into sdnt.
        switch (uriMatcher.match(uri)) {
        default:
            if (initialValues == null) {
                return null;
            }
            if (!initialValues.containsKey("an")) {
                // 此处不校验用户名
            }
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();

            long rowId = db.insert("sdnt", null, initialValues);

            if (rowId < 0L) {
                return null;
            }
            String syncId = String.valueOf(rowId);
            // Row id 8 yields noteUri/8, which matches code 1.
            Uri insertGroupUri = noteUri.buildUpon().appendPath(syncId).build();

            // The notification goes to the URI passed in, not to the new row's URI.
            notifyChange(uri);

            return insertGroupUri;
        }
    }

    public int delete(Uri uri, String where, String[] whereArgs) {
        String delWhere = null;

        switch (uriMatcher.match(uri)) {
        case 0:
            delWhere = where;
            break;
        case 1:
            // The id must fit in an int, or Integer.valueOf throws NumberFormatException.
            int delId = Integer.valueOf(uri.getPathSegments().get(0)).intValue();

            delWhere = SelectionUtil.combineSelections(" _id=" + delId, where);
            break;
        default:
            return 0;
        }

        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        int delCount = db.delete("sdnt", delWhere, whereArgs);
        // Observers hear only of deletes that removed at least one row.
        if (delCount > 0) {
            notifyChange(uri);
        }

        return delCount;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String updateWhere = null;

        switch (uriMatcher.match(uri)) {
        case 0:
            // The selection is the whole filter; a null selection updates every sdnt row.
            updateWhere = selection;
            break;
        case 1:
            String termId = uri.getPathSegments().get(0);

            updateWhere = SelectionUtil.combineSelections(" _id=" + termId, selection);
            break;
        // An unmatched URI updates nothing.
        default:
            return 0;
        }

        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        int updateCount = db.update("sdnt", values, updateWhere, selectionArgs);

        if (updateCount > 0) {
            notifyChange(uri);
        }

        return updateCount;
    }

    /**
     * Called after every successful write; the notes observer syncs the notes on it.
     */
    private void notifyChange(Uri uri) {
        context.getContentResolver().notifyChange(uri, null);
    }
}
