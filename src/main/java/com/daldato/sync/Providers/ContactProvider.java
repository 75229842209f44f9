/*
 * Wraps the sdcl table in a singleton offering query, insert, delete and update, all through the
 * shared DatabaseHelper. A UriMatcher on authority com.dianxin.sync.cl recognises three forms: the
 * whole table (code 0), one row by _id (code 1), and the rows for one cid via cid/<n> (code 2).
 * Each method turns the match into an extra where condition, or for insert into a forced cid
 * value, and then hands the work to SQLiteDatabase. Inserted rows are reported as ClipUris.clipUri
 * plus the new row id.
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

import com.daldato.sync.Providers.uri.ClipUris;
import com.daldato.sync.utils.SelectionUtil;

public class ContactProvider {

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI("com.dianxin.sync.cl", "/", 0);
        URI_MATCHER.addURI("com.dianxin.sync.cl", "/#", 1);
        // For cid/# the number is the second path segment, which is why code 2 branches read
        // getPathSegments().get(1) while code 1 reads get(0).
        URI_MATCHER.addURI("com.dianxin.sync.cl", "cid/#", 2);
    }

    private static ContactProvider instance = null;

    /**
     * Returns the shared instance. The first call's context decides dbHelper, and a null one
     * leaves it null.
     */
    public static ContactProvider getInstance(Context context) {
        if (null != instance) {
            return instance;
        }

        instance = new ContactProvider(context);
        return instance;
    }

    private SQLiteOpenHelper dbHelper;

    private ContactProvider(Context context) {
        if (null != context) {
            this.dbHelper = DatabaseHelper.getInstance(context);
        }
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        Cursor cursor = null;
        int match = URI_MATCHER.match(uri);
        builder.setTables("sdcl");
        switch (match) {
            // Each case only adds a builder condition, and the query itself runs once after the
            // switch for all three codes.
            case 1:
                builder.appendWhere("(_id = " + uri.getPathSegments().get(0)
                        + ")");
                break;
            case 2:
                builder.appendWhere("(cid = " + uri.getPathSegments().get(1)
                        + ")");
                break;
            case 0:
                break;

            default:
                return null;
        }

        String orderBy;
        if (!TextUtils.isEmpty(sortOrder)) {
            orderBy = sortOrder;
        } else {
            // The default order is cid descending. An empty sortOrder counts as absent because
            // TextUtils.isEmpty is used.
            orderBy = "cid DESC";
        }

        cursor = builder.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs,
                null, null,
                orderBy);

        return cursor;
    }

    /**
     * Match code 1 is rejected. For code 2 the cid from the path overrides any cid in values. The
     * result has the form clipUri/<row id>, so row 42 gives clipUri/42.
     */
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        int match = URI_MATCHER.match(uri);
        String cidStr = null;
        switch (match) {
            case 0:
                break;
            case 1:
                return null;
            case 2:
                cidStr = uri.getPathSegments().get(1);
                break;
            default:
                return null;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (values == null) {
            return null;
        }

        // values is changed in place, so the caller's ContentValues carries the forced cid after
        // the call.
        if (null != cidStr) {
            values.put("cid", cidStr);
        }

        // cid, sid and an are all required. sid is UNIQUE in sdcl, so inserting a sid that already
        // exists makes db.insert return -1 and this method return null.
        if (!values.containsKey("cid") || !values.containsKey("sid")
                || !values.containsKey("an")) {
            return null;
        }

        long rst = db.insert("sdcl", null, values);
        if (rst == -1) {
            return null;
        }

        String ridaa = String.valueOf(rst);
        return ClipUris.clipUri.buildUpon().appendPath(ridaa).build();
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        int match = URI_MATCHER.match(uri);
        switch (match) {
            case 0:
                break;
            case 1:
                // For a digit run longer than int range, Integer.parseInt throws
                // NumberFormatException rather than deleting anything.
                selection = SelectionUtil.combineSelections("_id="
                        + Integer.parseInt(uri.getPathSegments().get(0)), selection);
                break;
            case 2:
                // The cid text goes into the clause unparsed, so cid/8 yields cid=8 merged with
                // any caller selection.
                selection = SelectionUtil.combineSelections("cid="
                        + uri.getPathSegments().get(1), selection);
                break;
            default:
                return 0;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rst = db.delete("sdcl", selection, selectionArgs);
        return rst;
    }

    /**
     * An unmatched URI updates nothing and returns 0.
     */
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        int match = URI_MATCHER.match(uri);
        switch (match) {
            // Code 0 keeps the caller's selection untouched, and a null selection there updates
            // every row in sdcl.
            case 0:
                break;
            case 1:
                selection = SelectionUtil.combineSelections("_id="
                        + uri.getPathSegments().get(0), selection);
                break;
            case 2:
                selection = SelectionUtil.combineSelections("cid="
                        + uri.getPathSegments().get(1), selection);
                break;
            default:
                return 0;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int result = db.update("sdcl", values, selection,
                selectionArgs);
        return result;
    }
}
