/*
 * Finds which raw contacts changed since a given time by walking the provider's raw contacts and
 * the saved sync records side by side, both keyed by raw contact id. sync first calls reset, then
 * sorts each raw contact into new, changed or deleted lists, collecting duplicate saved records
 * separately; callers read those lists through the getters afterwards. mergeContact handles a
 * matched pair by comparing digests. findById loads a single raw contact with its data rows.
 */
package com.daldato.sync.contact;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.daldato.sync.SyncConstants;
import com.daldato.sync.model.SyncItem;
import com.daldato.sync.contact.data.RawContactInfo;
import com.daldato.sync.utils.StatCollector;
import com.daldato.sync.worker.SyncController;
import com.daldato.sync.worker.SyncRecordStore;
import com.daldato.sync.worker.SyncWorkerFactory;

import java.util.ArrayList;
import java.util.HashSet;

public class ContactGuard extends BaseGuard {
    private final String tag = "ContactGuard";

    /**
     * Shared record store; reset fetches it again from getInstance.
     */
    SyncRecordStore localStore;
    Cursor cursor;
    ArrayList<String> tempList = new ArrayList<String>(0);
    ArrayList<String> duplicateSids = new ArrayList<String>(0);

    private ArrayList<SyncItem> newContacts = new ArrayList<SyncItem>(0);
    private ArrayList<SyncItem> changedContacts = new ArrayList<SyncItem>(0);
    private ArrayList<String> deletedSids = new ArrayList<String>(0);
    /**
     * Counts new and changed contacts in the current pass; when it reaches
     * SyncConstants.observerDelay, sync stops early and returns the current raw contact id.
     */
    private int count = 0;

    public ContactGuard(Context context) {
        this.context = context;
        localStore = SyncRecordStore.getInstance(this.context);
    }

    @Override
    public void reset() {
        duplicateSids = new ArrayList<String>(0);
        newContacts = new ArrayList<SyncItem>(0);
        changedContacts = new ArrayList<SyncItem>(0);
        deletedSids = new ArrayList<String>(0);

        tempList = new ArrayList<String>(0);

        cursor = null;
        localStore = SyncRecordStore.getInstance(context);
        count = 0;
    }

    @Override
    public int sync(int lastSyncTime) {
        reset();

        cursor = localStore.queryRawContactsFrom(lastSyncTime);

        // we can't get data from provider successfully
        if (cursor == null) {
            return -2;
        }

        Cursor local = localStore.queryRecordsFrom(lastSyncTime);

        if (local == null) {
            return -2;
        }

        cursor.moveToFirst();
        local.moveToFirst();

        // added holds saved raw ids seen so far, to spot duplicate records; deleted collects
        // column 3 of those duplicates for markRecordsDeleted.
        HashSet<Long> added = new HashSet<Long>();
        ArrayList<Long> deleted = new ArrayList<Long>();
        // Becomes false after only the raw cursor advances, so the same saved row is not checked
        // against added a second time and mistaken for a duplicate.
        boolean fromBackup = true;
        RawContactInfo localRc = null;
        SyncController controller = SyncWorkerFactory.create(0, context, null);
        try {
            // walk the raw contacts and the saved records side by side, matching on the raw contact id
            while (!cursor.isAfterLast() && !local.isAfterLast()) {
                if (controller.isPaused()) {
                    return -1;
                }
                long id = cursor.getLong(0);
                if (count == SyncConstants.observerDelay) {
                    return (int) id;
                }

                // The same raw contact can stay under the cursor for several passes while only the
                // saved cursor moves, so it is loaded only when the id changes.
                if (localRc == null || localRc.localId != id) {
                    localRc = new RawContactInfo();
                    localRc.readFromCursor(cursor);
                    localRc.loadDataRows(context);
                }

                long savedId = local.getLong(2);

                // Saved records with a negative raw id are skipped without moving the raw cursor.
                if (savedId < 0) {
                    local.moveToNext();
                    continue;
                }

                String sid = local.getString(0);

                if (fromBackup) {
                    // A second saved record for an already seen raw id is a duplicate: its sid and
                    // column 3 value are set aside and the raw cursor stays put.
                    if (added.contains(savedId)) {
                        deleted.add(local.getLong(3));
                        duplicateSids.add(sid);
                        local.moveToNext();
                        continue;
                    }

                    added.add(savedId);
                } else {
                    fromBackup = true;
                }

                if (savedId == id) {
                    mergeContact(localRc, local);

                    cursor.moveToNext();
                    local.moveToNext();
                } else if (savedId > id) {
                    newContacts.add(localRc);

                    count++;
                    cursor.moveToNext();
                    fromBackup = false;
                } else {
                    sid = local.getString(0);
                    deletedSids.add(sid);
                    localStore.markRawContactInvalid(sid);

                    local.moveToNext();
                }
            }

            // Raw contacts left after the saved records run out are all new.
            while (!cursor.isAfterLast()) {
                if (controller.isPaused()) {
                    return -1;
                }

                localRc = new RawContactInfo();
                localRc.readFromCursor(cursor);
                if (count == SyncConstants.observerDelay) {
                    return (int) localRc.getLocalId();
                }
                localRc.loadDataRows(context);

                newContacts.add(localRc);

                count++;
                cursor.moveToNext();
            }

            // Saved records left after the raw contacts run out are all deleted.
            while (!local.isAfterLast()) {
                if (controller.isPaused()) {
                    return -1;
                }
                String sid = local.getString(0);
                deletedSids.add(sid);
                localStore.markRawContactInvalid(sid);

                local.moveToNext();
            }

            // Reached only when the walk completes; early returns and exceptions leave duplicate
            // records unmarked, though their sids stay in duplicateSids.
            localStore.markRecordsDeleted(deleted);
            added.clear();
            deleted.clear();
        } catch (Exception e) {
            Log.e(tag, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (local != null) {
                local.close();
            }
        }

        if (newContacts.size() > 0 || deletedSids.size() > 0 || changedContacts.size() > 0) {
            return -9;
        } else {
            return 0;
        }
    }

    public Cursor queryContactCursor() {
        Cursor cursor = localStore.queryAllRawContacts();
        if (cursor == null) {
            return null;
        }

        return cursor;
    }

    /**
     * Compares the contact's digest with the saved hash in column 1. Returns -1 when the saved
     * cursor is exhausted or the ids differ, 0 when the hashes match, -2 when the contact became
     * empty and is treated as deleted (sid invalidated, raw contact removed, deletion logged and
     * counted), and 1 when it is added to changedContacts.
     */
    private int mergeContact(RawContactInfo info, Cursor cursor) {
        if (cursor.isAfterLast()) {
            return -1;
        }

        String digest = info.getDigest();
        long rawId = cursor.getLong(2);
        String sid = null;

        if (info.localId != rawId) {
            return -1;
        }

        String hash = cursor.getString(1);

        if (digest.equals(hash)) {
            return 0;
        } else {
            sid = cursor.getString(0);
            info.setSid(sid);

            if (info.isEmpty()) {
                deletedSids.add(sid);
                localStore.markRawContactInvalid(sid);
                localStore.deleteRawContact(info.getLocalId());

                localStore.logDeleteRecord(0, 23);
                StatCollector.getInstance().addCountForType(0, 3, 1);

                return -2;
            } else {
                changedContacts.add(info);

                count++;

                return 1;
            }
        }
    }

    @Override
    public ArrayList getNewContacts() {
        return newContacts;
    }

    @Override
    public ArrayList getChangedContacts() {
        return changedContacts;
    }

    @Override
    public ArrayList getDeletedSids() {
        return deletedSids;
    }

    public ArrayList getDuplicateSids() {
        return duplicateSids;
    }

    /**
     * Returns null when the query fails or finds no row; on a read error it logs and returns what
     * was built so far, which may be null.
     */
    @Override
    public SyncItem findById(long id) {
        Cursor queryRawContact = localStore.queryRawContact(id);
        RawContactInfo localRc = null;
        if (queryRawContact != null) {
            try {
                if (queryRawContact.moveToFirst()) {
                    localRc = new RawContactInfo();
                    localRc.readFromCursor(queryRawContact);
                    localRc.loadDataRows(context);
                }
            } catch (Exception e) {
                Log.e(tag, e.toString());
                return localRc;
            }
            try {
                queryRawContact.close();
            } catch (Exception e) {
                Log.e(tag, e.toString());
            }
        }
        return localRc;
    }

}
