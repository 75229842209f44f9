/*
 * Finds which device call-log entries differ from the copies kept in SyncRecordStore, so a sync
 * can send new or changed calls and drop vanished ones. sync walks two cursors in step: the call
 * log, sorted by descending _id, and the stored rows from queryContacts. It compares each call id
 * with the stored id in column 2. New or changed calls go into records, and stored sids with no
 * call left go into removedIds; callers read both lists through getNewContacts and getDeletedSids
 * after sync. reset swaps in fresh lists, and loadAll and findById read calls without the merge.
 */
package com.daldato.sync.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.util.Log;

import com.daldato.sync.backup.BackupOperationHandler;
import com.daldato.sync.model.SyncItem;
import com.daldato.sync.model.calllog.CallLogEvent;
import com.daldato.sync.worker.SyncController;
import com.daldato.sync.worker.SyncRecordStore;
import com.daldato.sync.worker.SyncWorkerFactory;

import java.util.ArrayList;

public class CallLogGuard extends BaseGuard {
    private final String logTag = "CallLogGuard";

    private final String sortOrder = "_id DESC";

    /**
     * Holds calls found by sync that have no stored copy or whose digest differs from the stored
     * one. sync only appends here, so the list grows across calls until reset.
     */
    private ArrayList records = new ArrayList(0);

    /**
     * Holds sids of stored rows whose call no longer exists; sync fills it, and only reset clears
     * it.
     */
    private ArrayList removedIds = new ArrayList(0);

    private long lastId = -1;

    public CallLogGuard(Context ctx) {
        context = ctx;
    }

    @Override
    public void reset() {
        records = new ArrayList(0);
        removedIds = new ArrayList(0);
    }

    @Override
    public int sync(int maximum) {
        int rt = 0;
        long maxId = -1;
        Cursor remt = queryCalls();
        if (remt == null) {
            rt = -2;
            return rt;
        }
        remt.moveToFirst();
        Cursor loct = SyncRecordStore.getInstance(context).queryContacts();
        if (loct == null) {
            remt.close();
            rt = -2;
            return rt;
        }
        remt.moveToFirst();
        loct.moveToFirst();
        CallLogEvent info = null;
        // The controller is polled before each row, so a pause stops the scan, closes both cursors
        // and returns -1; entries already added to records and removedIds stay.
        SyncController controller = SyncWorkerFactory.create(1, context, null);
        while (remt.isAfterLast() == false && loct.isAfterLast() == false) {
            if (controller.isPaused()) {
                remt.close();
                loct.close();
                return -1;
            }
            // The same call row can be visited twice when a matching digest continues without
            // moving the cursor, so the parsed event is reused while its logId still equals column
            // 0.
            if (info == null || (info.logId != remt.getLong(0))) {
                info = null;
                try {
                    info = new CallLogEvent(remt);
                } catch (Exception e) {
                    Log.e("CallLogGuard", e.toString());
                    // The unreadable call is dropped, as in the loop below.
                    remt.moveToNext();
                }
            }

            if (info != null) {
                long remoteId = info.logId;
                long localId = loct.getLong(2);
                // A negative stored id does not name a call, so that stored row is skipped while
                // the call cursor stays put.
                if (localId < 0) {
                    loct.moveToNext();
                } else {
                    // In this merge, a call id above the current stored id has no stored copy, so
                    // it is a new call. Example: calls 9 and 8 against stored 8 give 9 as new, and
                    // then 8 is compared.
                    if (remoteId > localId) {
                        records.add(info);
                        remt.moveToNext();
                    } else {
                        if (remoteId == localId) {
                            // Digests are compared only until the first unchanged pair; after that
                            // maxId is set, and later equal ids just advance both cursors without
                            // a digest check.
                            if (maxId <= -1) {
                                String digest = info.getDigest();
                                String oldDigest = loct.getString(4);
                                if (oldDigest == null) {
                                    records.add(info);
                                    String tmpid = loct.getString(3);
                                    // A missing or different digest means the stored copy is
                                    // stale, so it is deleted by its sid in column 3 and the call
                                    // is queued again as new.
                                    SyncRecordStore.getInstance(context).deleteContactBySid(tmpid);
                                } else if (oldDigest.equals(digest) == false) {
                                    records.add(info);
                                    String tmpid = loct.getString(3);
                                    SyncRecordStore.getInstance(context).deleteContactBySid(tmpid);
                                } else {
                                    // Neither cursor moves; the next pass meets the same pair with
                                    // maxId set and advances both.
                                    maxId = remoteId;
                                    continue;
                                }
                            }
                            remt.moveToNext();
                            loct.moveToNext();
                        }
                        // A stored id above the call id means the stored call has gone from the
                        // log, so its sid is reported and the stored row is invalidated.
                        if (remoteId < localId) {
                            String tmpid = loct.getString(3);
                            removedIds.add(tmpid);
                            SyncRecordStore.getInstance(context).invalidateContact(tmpid);
                            loct.moveToNext();
                        }
                    }
                }
            }
        }
        // add rest of new records
        while (remt.isAfterLast() == false) {
            if (controller.isPaused()) {
                remt.close();
                loct.close();
                return -1;
            }
            // Calls left after the stored rows run out have no stored match, so each one that
            // parses is queued as new; a row that fails to parse is logged and skipped.
            CallLogEvent tInfo = null;
            try {
                tInfo = new CallLogEvent(remt);
            } catch (Exception e) {
                Log.e("CallLogGuard", e.toString());
            }

            if (tInfo != null) {
                records.add(tInfo);
            }

            remt.moveToNext();
        }
        // rest of local records should be deleted
        while (loct.isAfterLast() == false) {
            if (controller.isPaused()) {
                remt.close();
                loct.close();
                return -1;
            }
            loct.getLong(2);
            // Stored rows left after the call log ends have no counterpart, so each sid is
            // reported and its row invalidated.
            String tmpid = loct.getString(3);
            removedIds.add(tmpid);
            SyncRecordStore.getInstance(context).invalidateContact(tmpid);
            loct.moveToNext();
        }
        if (loct != null) {
            loct.close();
        }

        if (remt != null) {
            remt.close();
        }

        for (int i = 0; i < records.size(); i++) {
        }
        for (int i = 0; i < removedIds.size(); i++) {
        }
        // -9 means there are changes to report, 0 means none, -2 means a query failed and -1 means
        // a pause.
        if (records.size() > 0 || removedIds.size() > 0) {
            rt = -9;
        } else {
            rt = 0;
        }
        return rt;
    }

    @Override
    public ArrayList getNewContacts() {
        return records;
    }

    @Override
    public ArrayList getDeletedSids() {
        return removedIds;
    }

    private Cursor queryCalls() {
        return context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null,
            sortOrder);
    }

    private Cursor queryCallById(long callId) {
        String[] callIdStrings = {
            String.valueOf(callId)
        };
        return context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, "_id=?",
            callIdStrings, sortOrder);
    }

    /**
     * Reads every call without comparing it to the store. While the backup handler is paused, it
     * blocks in two-second sleeps, and it throws SyncCancelledException once the handler is
     * aborted. It returns null when the query yields no cursor.
     */
    public ArrayList loadAll() throws SyncCancelledException {
        ArrayList refs = new ArrayList();
        Cursor remt = queryCalls();
        if (remt == null) {
            refs = null;
        } else {
            remt.moveToFirst();
            remt.moveToFirst();
            CallLogEvent info = null;

            BackupOperationHandler ctrl = BackupOperationHandler.getInstance(null, null);
            while (remt.isAfterLast() == false) {

                while (ctrl.isPaused()) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                    }
                }
                if (ctrl.isAborted()) {
                    throw new SyncCancelledException();
                }

                try {
                    info = new CallLogEvent(remt);
                } catch (Exception e) {
                }
                if (info != null) {
                    refs.add(info);
                }
                remt.moveToNext();
            }
            if (remt != null) {
                remt.close();
            }
        }
        return refs;
    }

    @Override
    public SyncItem findById(long id) {
        // Looks up one call by _id and builds it from the first row; the result is null when the
        // cursor is null or empty, or when the row cannot be read.
        Cursor cursor = queryCallById(id);
        SyncItem item = null;
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    item = new CallLogEvent(cursor);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            // ignore
        }
        return item;
    }

}
