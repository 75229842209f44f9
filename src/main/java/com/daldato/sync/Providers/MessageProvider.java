/*
 * Serves SMS sync records from the sdm table of the shared DatabaseHelper database, addressed by
 * content URIs. A static UriMatcher maps the root URI to 0, a numeric row id to 1 and mid/<number>
 * to 2. Each of query, insert, delete and update switches on that code, turns the URI part into a
 * row filter, then runs one SQLite call. Callers share one instance from getInstance, whose first
 * Context fixes the database helper.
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

import com.daldato.sync.Providers.uri.MessageUris;
import com.daldato.sync.utils.SelectionUtil;

/**
 * 短信数据库查询服务接口
 */
public class MessageProvider {
    private static MessageProvider instance;

    /**
     * Stays null if getInstance was first called with a null Context, and every operation
     * dereferences it.
     */
    private SQLiteOpenHelper dbHelper;

    private static final UriMatcher uriMatcher;

    static {
        // Uses the same authority as MessageUris.messageUri, so the row URIs that insert returns
        // match code 1 here.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.dianxin.sync.mm", "/", 0);
        uriMatcher.addURI("com.dianxin.sync.mm", "/#", 1);
        // Path segments for mid/42 are [mid, 42], so the mid cases read index 1 while the row-id
        // case reads index 0.
        uriMatcher.addURI("com.dianxin.sync.mm", "mid/#", 2);
    }

    public static MessageProvider getInstance(Context context) {
        if (instance == null) {
            instance = new MessageProvider(context);
        }
        return instance;
    }

    private MessageProvider(Context context) {
        if (null != context) {
            dbHelper = DatabaseHelper.getInstance(context);
        }
    }

    // 通过uri来查询sqlite数据库
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String groupBy = null;
        String having = null;
        int matchResult = uriMatcher.match(uri);
        qb.setTables("sdm");
        switch (matchResult) {
        case 0: {

        }
        break;
        case 1: {
            // SQLiteQueryBuilder ANDs this with the caller's selection, e.g. .../7 with selection
            // an=? queries (_id = 7) AND (an=?).
            qb.appendWhere("(_id = " + uri.getPathSegments().get(0) + ")");
        }
        break;
        case 2: {
            qb.appendWhere("(mid = " + uri.getPathSegments().get(1) + ")");
        }
        break;
        default: {
            // Unknown URIs give a null cursor instead of throwing, so callers must check for null.
            return null;
        }
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // If no sort order is specified use the default
        String orderBy;
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = "mid DESC";
        } else {
            orderBy = sortOrder;
        }

        // Run the query
        Cursor c = qb.query(db, projection, selection, selectionArgs, groupBy, having, orderBy);

        return c;
    }

    /**
     * Returns messageUri plus the new row id, or null when the URI is refused, values are null or
     * lack mid, sid or an, or SQLite reports failure.
     */
    public Uri insert(Uri uri, ContentValues initialValues) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Validate the requested uri
        int matchResult = uriMatcher.match(uri);
        String messageId = null;
        switch (matchResult) {
        case 0:
            // 直接插入记录
            break;
        case 1:
            // 非法的请求
            return null;

        case 2:
            // mid由uri给出
            messageId = uri.getPathSegments().get(1);
            break;
        default:
            // Validate the requested uri
            return null;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if (initialValues == null) { // 外部插入参数异常
            return null;
        }

        // The mid is written into the caller's own ContentValues, replacing any mid it carried, so
        // the URI's value wins.
        if (messageId != null) {
            initialValues.put("mid", messageId);
        }

        // mid、锚点短信id(sid)与用户名(an)均为必需字段
        if (!initialValues.containsKey("mid") || !initialValues.containsKey("sid")
                || !initialValues.containsKey("an")) {
            return null;
        }

        long rowId = db.insert("sdm", null, initialValues);
        if (rowId != -1L) {
            String noteId = String.valueOf(rowId);
            // Row id 15 yields messageUri/15, which the matcher maps back to code 1.
            Uri insertMessageUri = MessageUris.messageUri.buildUpon().appendPath(noteId)
                    .build();

            return insertMessageUri;
        }
        return null;

    }

    // 删除某条\所有短信数据;
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        int matchResult = uriMatcher.match(uri);

        switch (matchResult) {
        // The caller's where is used unchanged; a null where makes SQLiteDatabase.delete remove
        // every sdm row.
        case 0: {

        }
        break;
        // The id must fit in an int; a longer digit string matched by # makes parseInt throw
        // NumberFormatException.
        case 1: {
            where = SelectionUtil.combineSelections("_id=" + Integer.parseInt(uri.getPathSegments().get(0)), where);
        }
        break;
        case 2: {
            where = SelectionUtil.combineSelections("mid=" + uri.getPathSegments().get(1), where);
        }
        break;
        default: {
            return 0;
        }
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Returns the rows removed; no change notification is sent here, unlike NoteProvider.
        int count = db.delete("sdm", where, whereArgs);

        return count;
    }

    // 更新某条\所有短信数据
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        int matchResult = uriMatcher.match(uri);
        String where = null;

        switch (matchResult) {
        // An unmatched URI updates nothing and returns 0.
        case 0:// 没有判断，直接更新
            where = selection;
            break;
        case 1:
            where = "_id=" + uri.getPathSegments().get(0);
            where = SelectionUtil.combineSelections(where, selection);
            break;
        // Keyed on mid instead of _id, e.g. .../mid/42 gives mid=42 combined with the selection.
        case 2:
            where = "mid=" + uri.getPathSegments().get(1);
            where = SelectionUtil.combineSelections(where, selection);
            break;
        default:
            return 0;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null where on the root URI updates every row in sdm.
        int count = db.update("sdm", values, where, selectionArgs);

        return count;
    }

}
