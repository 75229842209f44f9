/*
 * Works out how the phone's message rows differ from the copies in SyncRecordStore. sync resets
 * its lists and then merges the system cursor with the stored cursor, both fetched up to the same
 * limit, matching column 0 of system rows against the stored id in column 2. Rows missing from the
 * store or with a changed hash go to the deleted list, sort-key changes go to modified, and sids
 * of vanished or replaced rows go to removedIds. getNewContacts, getChangedContacts and
 * getDeletedSids hand these lists out. sync is synchronized, so two scans on one instance do not
 * interleave; loadAll and findById read rows without the merge.
 */
package com.daldato.sync.contact;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.daldato.sync.SyncConstants;
import com.daldato.sync.backup.BackupOperationHandler;
import com.daldato.sync.model.SyncItem;
import com.daldato.sync.model.message.MmsInfo;
import com.daldato.sync.worker.SyncController;
import com.daldato.sync.worker.SyncRecordStore;
import com.daldato.sync.worker.SyncWorkerFactory;

import java.util.ArrayList;
import java.util.HashSet;

public class MmsGuard extends BaseGuard {
    private final String logTag = "MmsGuard";

    private final String sortOrder = "_id DESC";

    Cursor cachedCursor;

    ArrayList pending = new ArrayList(0);

    private int state = -1;

    private SyncRecordStore dataHelper;

    /**
     * Holds rows to send as new; getNewContacts returns this list.
     */
    private ArrayList deleted = new ArrayList(0);

    private ArrayList modified = new ArrayList(0);

    private ArrayList removedIds = new ArrayList(0);

    /**
     * Counts reported changes during one sync; when it reaches SyncConstants.observerDelay, the
     * scan stops early and returns a row id instead of a status.
     */
    private int changeCount = 0;

    public MmsGuard(Context ctx) {
        context = ctx;
        dataHelper = SyncRecordStore.getInstance(context);
    }

    @Override
    public void reset() {
        cachedCursor = null;
        deleted = new ArrayList(0);
        modified = new ArrayList(0);
        removedIds = new ArrayList(0);
        changeCount = 0;
    }

    /**
     * Returns -2 if a query fails or a row cannot be read, and -1 if paused. It returns -9 if
     * anything changed and 0 otherwise. It may also return the id reached when changeCount hits
     * SyncConstants.observerDelay, so the caller can resume from there.
     */
    @Override
    public synchronized int sync(int maximum) {
        int rt = 0;
        reset();
        int limit = maximum;
        // A maximum of zero means no row limit for either query.
        if (maximum == 0) {
            limit = Integer.MAX_VALUE;
        }
        Cursor remt = dataHelper.querySystemSmsUpTo(limit);
        if (remt == null) {
            rt = -2;
            return rt;
        }

        Cursor loct = dataHelper.queryMessagesUpTo(limit);
        if (loct == null) {
            remt.close();
            rt = -2;
            return rt;
        }

        remt.moveToFirst();
        loct.moveToFirst();

        long remoteId, localId;
        long maxId = -1;
        boolean notCompleted = true;
        MmsInfo info = null;
        // Holds the stored ids already met, used to spot duplicate stored rows.
        HashSet recordIds = new HashSet();
        SyncController controller = SyncWorkerFactory.create(2, context, null);
        try {
            // Example with system ids 9, 7, 5 and stored ids 9, 6, 5, where 9 hashes equal: 9 sets
            // maxId and is revisited, and then its sort keys are compared; 7 is queued as new,
            // stored 6 is reported removed, and 5 is compared by sort key.
            while (remt.isAfterLast() == false && loct.isAfterLast() == false) {
                if (controller.isPaused()) {
                    remt.close();
                    loct.close();
                    return -1;
                }

                remoteId = remt.getLong(0);
                if (changeCount == SyncConstants.observerDelay) {
                    remt.close();
                    loct.close();
                    return (int) (remoteId);
                }
                // info is kept while the system row stays the same, which happens when a stored
                // row is skipped or a hash match continues without moving the system cursor.
                if (info == null || (info.localId != remoteId)) {
                    info = new MmsInfo(remt);
                }
                // A stored row without a sid in column 3 cannot be matched, so it is deleted from
                // the store and skipped.
                if (loct.getString(3) == null) {
                    dataHelper.deleteMessageById(loct.getLong(0));
                    loct.moveToNext();
                    continue;
                }
                localId = loct.getLong(2);
                // A negative stored id ends the merge. The loops below then queue the remaining
                // system rows and mark the remaining stored rows deleted, starting with this one.
                if (localId < 0) {
                    break;
                }

                // Skip duplicated rows in the local records.
                if (notCompleted) {
                    // notCompleted is false when the previous pass left the stored cursor in
                    // place, so that revisit skips the check and only restores the flag.
                    // Otherwise, a repeated id is a duplicate and its row is deleted, unless the
                    // id equals maxId.
                    if (!recordIds.contains(localId)) {
                        recordIds.add(localId);
                    } else { // duplicated row in local db.
                        if (maxId != localId) {
                            Log.d(logTag, " u are DELETED!!! ");
                            dataHelper.deleteMessageById(loct.getLong(0));
                            loct.moveToNext();
                            continue;
                        } else {
                            Log.d(logTag, " u are vip! ");
                        }
                    }
                } else {
                    notCompleted = true;// restore.
                }

                remoteId = remt.getLong(0);
                // Check the records in the cell phone one by one.
                if (localId < remoteId) {// The record is new in the cell phone.
                    // Here a system id above the stored id has no stored copy. The stored cursor
                    // stays put, so notCompleted is cleared for its revisit.
                    deleted.add(info);
                    remt.moveToNext();
                    notCompleted = false;
                } else if (localId == remoteId) { // The record exists in both side
                    // Once an unchanged pair has set maxId, later matches compare only the sort
                    // key in column 5, and a difference is reported as a modification carrying the
                    // stored sid.
                    if (maxId > -1) {
                        if (info.getSortKey() != loct.getInt(5)) { // The sort keys differ.
                            info.setSid(loct.getString(3));
                            modified.add(info);
                            changeCount++;
                        }
                    } else { // Calculate the hash value and compare them.
                        String digest = info.getHash();
                        String oldDigest = loct.getString(4);
                        // A null stored hash drops the stored row and queues the message as new
                        // without adding to changeCount. A different hash also queues it, but
                        // counts it, reports the old sid and invalidates the stored row.
                        if (oldDigest == null) {
                            deleted.add(info);
                            String tmpid = loct.getString(3);
                            dataHelper.deleteMessageBySid(tmpid);
                        } else if (oldDigest.equals(digest) == false) {// this record has different
                                                                       // values, report it.
                            deleted.add(info);
                            changeCount++;
                            String tmpid = loct.getString(3);
                            removedIds.add(tmpid);
                            dataHelper.invalidateMessage(tmpid);
                        } else {
                            notCompleted = false;
                            // Neither cursor moves; the next pass revisits this pair with maxId
                            // set, takes the sort-key branch and then advances both.
                            maxId = localId;
                            continue;
                        }

                    }

                    remt.moveToNext();
                    loct.moveToNext();
                } else if (localId > remoteId) { // The record no longer exists in the cell phone.
                    // A stored id above the system id has no system row left, so its sid is
                    // reported and the stored row invalidated.
                    String tmpid = loct.getString(3);
                    removedIds.add(tmpid);
                    dataHelper.invalidateMessage(tmpid);
                    loct.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.e(logTag, e.toString());
            // The scan stopped midway, so the stored rows left are not marked deleted.
            remt.close();
            loct.close();
            return -2;
        }
        try {
            while (remt.isAfterLast() == false) {
                if (controller.isPaused()) {
                    remt.close();
                    loct.close();
                    return -1;
                }
                // Remaining system rows have no stored match, so each is queued as new and
                // counted. Reaching observerDelay returns the local id of the row not yet queued,
                // and a read failure here is logged before the scan goes on with the stored rows.
                MmsInfo c = new MmsInfo(remt);
                if (changeCount == SyncConstants.observerDelay) {
                    remt.close();
                    loct.close();
                    return (int) c.getLocalId();
                }
                deleted.add(c);
                changeCount++;
                remt.moveToNext();
            }
        } catch (Exception e) {
            Log.e(logTag, e.toString());
        }
        // rest of local records should be deleted
        while (loct.isAfterLast() == false) {
            if (controller.isPaused()) {
                remt.close();
                loct.close();
                return -1;
            }
            // Leftover stored rows have no system row, so each sid is reported and the row is
            // marked deleted rather than invalidated.
            localId = loct.getLong(2);
            String tmpid = loct.getString(3);
            removedIds.add(tmpid);
            dataHelper.markMessageDeleted(tmpid);
            loct.moveToNext();
        }
        if (loct != null) {
            loct.close();
        }

        if (remt != null) {
            remt.close();
        }
        if (deleted.size() > 0 || modified.size() > 0 || removedIds.size() > 0) {
            rt = -9;
        } else {
            rt = 0;
        }

        return rt;

    }

    @Override
    public ArrayList getNewContacts() {
        return deleted;
    }

    @Override
    public ArrayList getChangedContacts() {
        return modified;
    }

    @Override
    public ArrayList getDeletedSids() {
        return removedIds;
    }

    /**
     * Reads every system message without comparing, waiting in two-second sleeps while the backup
     * handler is paused and throwing SyncCancelledException on abort. It returns null if the query
     * gives no cursor, and parse failures are logged as warnings.
     */
    public ArrayList loadAll() throws SyncCancelledException {
        ArrayList refs = new ArrayList();
        Cursor remt = dataHelper.querySystemSms();
        if (remt == null) {
            refs = null;
        } else {
            remt.moveToFirst();
            remt.moveToFirst();
            MmsInfo info = null;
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
                    info = new MmsInfo(remt);
                } catch (Exception e) {
                    Log.w(logTag, e);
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
        // Reads the row with this _id straight from the Telephony SMS provider; the result is null
        // when the row is absent or cannot be parsed.
        Cursor cursor = context.getContentResolver().query(android.provider.Telephony.Sms.CONTENT_URI,
                null, "_id=?", new String[] {String.valueOf(id)}, null);
        MmsInfo item = null;
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    item = new MmsInfo(cursor);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(logTag, e.toString());
        }
        return item;
    }
}
