/*
 * Synchronises call-log entries as sync type 1 on top of AbstractSyncWorker. getInstance keeps one
 * worker and refreshes its Context on each call; the constructor wires the call-log change guard,
 * network checker, request object, account name and SyncRecordStore. collectChanges gathers
 * outgoing deletes before inserts. Incoming items pass through handleEvent to applyResponse, which
 * uses the mapping id stored for the item's sid to delete the local call-log row, insert it, or
 * leave it, keeping the sid mapping in SyncRecordStore in step.
 */
package com.daldato.sync.worker;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;

import com.daldato.sync.account.SyncAccountManager;
import com.daldato.sync.contact.GuardFactory;
import com.daldato.sync.model.SyncItem;
import com.daldato.sync.model.calllog.CallLogEvent;
import com.daldato.sync.net.CalllogSyncRequest;
import com.daldato.sync.net.NetRequestBase;
import com.daldato.sync.net.NetworkManager;
import com.daldato.sync.utils.StatCollector;

import java.util.HashSet;

import org.json.JSONArray;

public class CallLogSyncWorker extends AbstractSyncWorker {

    private static CallLogSyncWorker instance;

    private final String tag = "CallLogSyncWorker";

    public static CallLogSyncWorker getInstance(Context context, Handler handler) {
        if (instance == null) {
            instance = new CallLogSyncWorker(context);
        }

        instance.context = context;
        instance.setHandlerIfAbsent(handler);

        return instance;
    }

    /**
     * Only fills an empty handler slot; once one is set, later handlers are ignored, and passing
     * null leaves the slot empty.
     */
    public void setHandlerIfAbsent(Handler h) {
        if (uiHandler == null) {
            uiHandler = h;
        }
    }

    public CallLogSyncWorker(Context c) {
        context = c;
        syncType = 1;
        changeQueue = GuardFactory.getCallLogGuard(c);
        networkChecker = NetworkManager.getInstance(c);
        // Type code 1 must yield a CalllogSyncRequest, or the cast throws ClassCastException.
        syncServer = (CalllogSyncRequest) NetRequestBase.create(1, context);
        authToken = SyncAccountManager.getInstance(c).getAccountName();
        dataStore = SyncRecordStore.getInstance(context);
    }

    @Override
    protected void onRecovered(HashSet<String> pendingOps) {
        int size = pendingOps.size();
        for (String sid : pendingOps) {
            dataStore.deleteContactBySid(sid);
            if (dataStore.getContactId(sid) > 0) {
                dataStore.deleteContactBySid(sid);
            }
        }
    }

    @Override
    protected void collectChanges(JSONArray events) {
        collectDeletes(events);
        collectInserts(events);
    }

    @Override
    public int applyEvent(SyncItem ev) {
        if (!(ev instanceof CallLogEvent))
            return -2;

        int rst = 0;
        CallLogEvent contact = (CallLogEvent) ev;
        String md = contact.getDigest();
        ContentValues values = null;
        Uri rawUri = contact.insert(context);
        String cid = null;
        if (rawUri == null) {
            return -1;
        } else {
            // The local id is the second path segment of the returned URI, e.g. a URI ending in
            // /17 after one leading segment gives "17".
            cid = rawUri.getPathSegments().get(1);
        }

        values = new ContentValues();
        values.put("sid", contact.sid);
        values.put("cid", cid);
        values.put("md", md);
        // The account name is re-read lazily; if still absent, the call-log row already inserted
        // is left without a mapping.
        if (authToken == null) {
            authToken = SyncAccountManager.getInstance(context).getAccountName();
            if (authToken == null) {
                return -1;
            }
        }
        values.put("an", authToken);
        dataStore.insertContact(values);

        return rst;
    }

    @Override
    public int handleEvent(SyncItem ev) {
        if (!(ev instanceof CallLogEvent))
            return -2;

        CallLogEvent res = (CallLogEvent) ev;
        return applyResponse(res);

    }

    protected int applyResponse(CallLogEvent rawContact) {
        int rc = 0;

        if (rawContact.sid == null) {
            return -1;
        }

        final SyncRecordStore myDs = SyncRecordStore.getInstance(context);
        final ContentResolver resolver = context.getContentResolver();

        long rawId = myDs.getContactId(rawContact.sid);

        // A positive store removes the local entry; otherwise a missing entry is inserted and an
        // existing one is left as is, returning 0.
        if (rawContact.store > 0) {
            if (rawId <= -2) {
                myDs.insertContactBySid(rawContact.sid);
                rc = -1;
            } else if (rawId == -1) {
                rc = 0;
            } else if (rawId < 0) {
                rc = -1; // 不能识别的错误
            } else {
                String id = String.valueOf(rawId);
                String where = "_id=?";
                String[] whereArgs = {
                    id
                };

                // Bookkeeping (mark deleted, log, queue request 5, stat 3) runs before the delete;
                // rc becomes the call-log rows deleted, 0 if already gone.
                myDs.markContactDeleted(rawContact.sid);
                myDs.logDeleteRecord(syncType, 5);
                RequestQueue.getInstance(context).enqueue(5, syncType, rawContact.sid);
                StatCollector.getInstance().addCountForType(syncType, 3, 1);
                // 删除本地通话记录
                rc = resolver.delete(CallLog.Calls.CONTENT_URI, where, whereArgs);
            }
        } else {
            // 本地无对应记录时插入
            if (rawId < 0) {
                Uri uri = rawContact.insert(context);
                if (uri != null) {
                    // Stat code 1 counts only inserts that returned a URI.
                    StatCollector.getInstance().addCountForType(syncType, 1, 1);
                }
                String md = rawContact.getDigest();
                ContentValues values = null;
                String cid = null;

                if (uri == null) {
                    return -1;
                } else {
                    cid = uri.getPathSegments().get(1);
                }

                // -1 means a stale mapping exists; it is removed so the sid ends up with only the
                // new mapping.
                if (rawId == -1) {
                    myDs.deleteContactBySid(rawContact.sid);
                }
                values = new ContentValues();
                values.put("sid", rawContact.sid);
                values.put("cid", cid);
                values.put("md", md);
                if (authToken == null) {
                    authToken = SyncAccountManager.getInstance(context).getAccountName();
                    if (authToken == null) {
                        return -1;
                    }
                }
                values.put("an", authToken);
                myDs.insertContact(values);
            }
        }
        return rc;
    }

}
