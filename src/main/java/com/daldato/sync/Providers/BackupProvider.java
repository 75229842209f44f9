/*
 * Serves query, insert and delete on the sdb backup table through a process-wide singleton,
 * without being a registered ContentProvider. A UriMatcher splits incoming URIs into the whole
 * table (code 0) and one row chosen by a numeric path segment (code 1). For code 1, query and
 * delete add an _id condition; otherwise they use the caller's selection as given. All database
 * access goes through the shared DatabaseHelper, so this class works on the same sy.db as the
 * other classes in the package.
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

import com.daldato.sync.Providers.uri.BackupUris;
import com.daldato.sync.utils.SelectionUtil;

public class BackupProvider implements BackupUris {
    /**
     * Matches against authority com.dianxin.sync.backup. A URI with another authority or path
     * shape yields NO_MATCH (-1) and lands in the default branches below.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI("com.dianxin.sync.backup", "/", 0);
        URI_MATCHER.addURI("com.dianxin.sync.backup", "/#", 1);
    }

    private static BackupProvider instance = null;

    /**
     * Lazily creates the single instance. Only the first call's context is used and later contexts
     * are ignored, and a null context on that first call leaves dbHelper null for good.
     */
    public static BackupProvider getInstance(Context context) {
        if (null != instance) {
            return instance;
        }

        instance = new BackupProvider(context);
        return instance;
    }

    private SQLiteOpenHelper dbHelper;

    private BackupProvider(Context context) {
        if (null != context) {
            this.dbHelper = DatabaseHelper.getInstance(context);
        }
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        builder.setTables("sdb");

        Cursor cursor;
        int match = URI_MATCHER.match(uri);
        String orderBy;
        switch (match) {
            // There is no break here. Code 1 appends an _id restriction and then falls through to
            // the shared code 0 query, so /5 returns at most row 5, while the root URI returns the
            // whole table filtered only by selection.
            case 1:
                builder.appendWhere("( _id = " + uri.getPathSegments().get(0)
                        + ")");
            case 0:
                // Without a caller order, rows are sorted on bc descending, highest value first;
                // an empty sortOrder counts as absent.
                if (TextUtils.isEmpty(sortOrder)) {
                    orderBy = "bc DESC";
                } else {
                    orderBy = sortOrder;
                }

                cursor = builder.query(dbHelper.getReadableDatabase(), projection, selection,
                        selectionArgs, null,
                        null, orderBy);
                break;

            default:
                cursor = null;
                break;
        }

        return cursor;
    }

    /**
     * The switch has only a default branch, so every URI, matched or not, inserts into sdb.
     * Returns backupUri/<row id>, or null when values is null or the insert fails.
     */
    public Uri insert(Uri uri, ContentValues values) {
        Uri retUri = null;
        switch (URI_MATCHER.match(uri)) {
            default:
                if (values == null) {
                    return retUri;
                }

                if (!values.containsKey("an")) {
                }

                SQLiteDatabase db = dbHelper.getWritableDatabase();
                long result = db.insert("sdb", null, values);
                if (result < 0) {
                    return retUri;
                }

                retUri = backupUri.buildUpon()
                        .appendPath(String.valueOf(result)).build();
                notifyChange(uri);

        }

        return retUri;
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String finalWhere;
        int count = 0;
        switch (URI_MATCHER.match(uri)) {
            case 1:
                // Integer.valueOf re-parses the id matched by #, so a digit run above
                // Integer.MAX_VALUE throws NumberFormatException instead of deleting.
                finalWhere = " _id="
                        + Integer.valueOf(uri.getPathSegments().get(0))
                                .intValue();

                finalWhere = SelectionUtil.combineSelections(finalWhere, selection);
                break;
            case 0:
                // The root URI deletes whatever selection matches, and a null selection passed to
                // SQLiteDatabase.delete removes every row.
                finalWhere = selection;
                break;
            default:
                return count;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        count = db.delete("sdb", finalWhere, selectionArgs);

        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    private void notifyChange(Uri url) {
        // No change notification is sent.
    }
}
