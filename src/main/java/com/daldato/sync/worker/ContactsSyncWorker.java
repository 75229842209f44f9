/*
 * Synchronises raw contacts as sync type 0. collectChanges builds the outgoing JSON array in a
 * fixed order: deletes, updates, op-3 deletes for duplicate sids reported by a ContactGuard, then
 * inserts. Incoming RawContactInfo items reach applyContact, which skips a pending sid in the same
 * version, applies deletes by mapping id, and otherwise updates an existing raw contact or inserts
 * a new one, counting each outcome in StatCollector.
 */
package com.daldato.sync.worker;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.daldato.sync.account.SyncAccountManager;
import com.daldato.sync.contact.ContactGuard;
import com.daldato.sync.contact.GuardFactory;
import com.daldato.sync.model.SyncItem;
import com.daldato.sync.contact.data.RawContactInfo;
import com.daldato.sync.net.ContactSyncRequest;
import com.daldato.sync.net.NetRequestBase;
import com.daldato.sync.net.NetworkManager;
import com.daldato.sync.utils.StatCollector;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsSyncWorker extends AbstractSyncWorker {

    private final String tag = "ContactsSyncWorker";

    private static ContactsSyncWorker instance;

    public static ContactsSyncWorker getInstance(Context context, Handler handler) {
        if (instance == null) {
            instance = new ContactsSyncWorker(context);
        }

        instance.context = context;
        instance.setHandlerIfAbsent(handler);

        return instance;
    }

    public void setHandlerIfAbsent(Handler handler) {
        if (uiHandler == null) {
            uiHandler = handler;
        }
    }

    public ContactsSyncWorker(Context c) {
        this.syncType = 0;
        this.context = c;
        changeQueue = GuardFactory.getContactGuard(context);
        networkChecker = NetworkManager.getInstance(c);
        syncServer = (ContactSyncRequest) NetRequestBase.create(0, c);
        authToken = SyncAccountManager.getInstance(c).getAccountName();
        dataStore = SyncRecordStore.getInstance(this.context);
        // Consulted by applyContact: a sid found here while versions are equal is removed and that
        // item skipped.
        pendingIds = new HashSet<String>();
    }

    @Override
    protected void onRecovered(HashSet<String> pendingOps) {
        int size = pendingOps.size();
        for (String sid : pendingOps) {
            if (dataStore.getRawContactIdBySid(sid) > 0) {
                dataStore.markRecordDeletedBySid(sid);
            }

        }
    }

    protected void appendDeletes(JSONArray events) {
        // Only a ContactGuard can report duplicate sids; other guards add nothing here.
        if (changeQueue instanceof ContactGuard) {

            ArrayList<String> dups = ((ContactGuard) changeQueue).getDuplicateSids();
            int len = dups.size();
            try {
                for (int i = 0; i < len; i++) {

                    JSONObject event = new JSONObject();
                    // Op 3 is the same code applyContact treats as a delete.
                    event.put("op", 3);
                    event.put("id", dups.get(i));
                    events.put(event);
                }

            } catch (JSONException e) {

                // A JSONException ends the loop; events added before it stay in the array.
                Log.e(tag, e.toString());
            }
        }
    }

    @Override
    protected void collectChanges(JSONArray events) {
        collectDeletes(events);
        collectUpdates(events);
        appendDeletes(events);
        collectInserts(events);
    }

    @Override
    public int applyEvent(SyncItem ev) {
        if (!(ev instanceof RawContactInfo))
            return -2;

        int rst = 0;
        final RawContactInfo contact = (RawContactInfo) ev;
        // The result of insertContact is ignored; any RawContactInfo yields 0.
        contact.insertContact(context);

        return rst;
    }

    @Override
    public int handleEvent(SyncItem ev) {
        if (!(ev instanceof RawContactInfo))
            return -2;

        RawContactInfo res = (RawContactInfo) ev;
        return applyContact(res);

    }

    protected int applyContact(RawContactInfo rawContact) {
        String sid = rawContact.sourceId;
        if (sid == null) {
            return -1;
        }

        // Both conditions must hold: the sid is removed and the item skipped, so a later copy of
        // that sid is applied normally.
        if ((serverVersion == currentVersion) && (pendingIds.contains(sid))) {

            pendingIds.remove(sid);
            return 0;
        }

        long rawId = dataStore.getRawContactIdBySid(sid);
        if ((rawContact.deleted > 0) || (rawContact.operation == 3)) {
            // -2 or below drops only the mapping record and returns -1, without counting a delete.
            if (rawId <= -2) {
                dataStore.deleteRecordBySid(sid);
                return -1;
            } else if (rawId == -1) {
                return 0;
            } else if (rawId < 0) {
                return -1; // 不能识别的错误
            } else {

                // The raw contact is deleted before its mapping record, then the delete is logged
                // and queued as request 5.
                dataStore.deleteRawContact(rawId);
                dataStore.deleteRecordBySid(sid);
                dataStore.logDeleteRecord(syncType, 5);

                RequestQueue.getInstance(context).enqueue(5, syncType, sid);

            }

            StatCollector.getInstance().addCountForType(syncType, 3, 1);
            return 0;
        }

        // Mapping id 0 or above is the local raw contact, which the incoming data overwrites (stat
        // 2); otherwise a new contact is inserted (stat 1), after dropping a stale mapping when
        // the id is -1.
        if (rawId > -1) {
            rawContact.localId = rawId;
            rawContact.updateContact(context);
            StatCollector.getInstance().addCountForType(syncType, 2, 1);
        } else {
            if (rawId == -1) {
                dataStore.deleteRecordBySid(sid);
            }
            rawContact.insertContact(context);
            StatCollector.getInstance().addCountForType(syncType, 1, 1);
        }

        return 0;
    }
}
