/*
 * Synchronises notes as sync type 3. Outgoing changes are collected as deletes, updates, then
 * inserts; saveChangedRecord clears a note's dirty and deleted flags through NoteProvider, and
 * resolveConflict records a local id and sid as synced. Incoming NoteInfo items go through
 * handleEvent to applyResponse, which updates the note stored under the item's remote id or
 * inserts a new one, setting its deleted flag from the item's store value.
 */
package com.daldato.sync.worker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import com.daldato.sync.Providers.NoteProvider;
import com.daldato.sync.Providers.uri.NoteUris;
import com.daldato.sync.account.SyncAccountManager;
import com.daldato.sync.contact.GuardFactory;
import com.daldato.sync.model.SyncItem;
import com.daldato.sync.model.note.NoteInfo;
import com.daldato.sync.net.NoteSyncRequest;
import com.daldato.sync.net.NetRequestBase;
import com.daldato.sync.net.NetworkManager;

import java.util.HashSet;

import org.json.JSONArray;

public class NoteSyncWorker extends AbstractSyncWorker {

    private final String tag = "NoteSyncWorker";

    private static NoteSyncWorker instance;

    public static NoteSyncWorker getInstance(Context context, Handler handler) {
        if (instance == null) {
            instance = new NoteSyncWorker(context);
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

    /**
     * Unlike setHandlerIfAbsent, this always replaces the handler.
     */
    @Override
    public void setHandler(Handler handler) {
        uiHandler = handler;
    }

    public NoteSyncWorker(Context context) {
        this.context = context;
        syncType = 3;
        changeQueue = GuardFactory.getNoteGuard(context);
        networkChecker = NetworkManager.getInstance(context);
        syncServer = (NoteSyncRequest) NetRequestBase.create(3, this.context);
        authToken = SyncAccountManager.getInstance(context).getAccountName();
        dataStore = SyncRecordStore.getInstance(this.context);
    }

    @Override
    protected void onRecovered(HashSet<String> pendingOps) {
        // Deletes the note for every sid left pending.
        int size = pendingOps.size();
        for (String sid : pendingOps) {
            dataStore.deleteNoteBySid(sid);
        }
    }

    @Override
    protected void collectChanges(JSONArray events) {
        collectDeletes(events);
        collectUpdates(events);
        collectInserts(events);
    }

    @Override
    protected int saveChangedRecord(SyncItem message) {
        ContentValues values = new ContentValues();
        values.put("dirty", 0);
        values.put("deleted", 0);
        String other = message.getSid();
        String where = "sid=?";
        String[] whereArgs = { other };
        return NoteProvider.getInstance(context).update(NoteUris.noteUri, values, where, whereArgs);
    }

    @Override
    protected void resolveConflict(SyncItem update) {
        try {
            // Any exception is logged and not passed on to the caller.
            long id = dataStore.markNoteSynced(update.getLocalId(), update.getSid());
        } catch (Exception e) {

            Log.e(tag, e.toString());
        }
    }

    @Override
    public int applyEvent(SyncItem ev) {
        return 0;
    }

    @Override
    public int handleEvent(SyncItem ev) {
        if (!(ev instanceof NoteInfo))
            return -2;

        NoteInfo res = (NoteInfo) ev;
        return applyResponse(res);
    }

    protected int applyResponse(NoteInfo msg) {
        if (msg.remoteId == null) {
            return -1;
        }

        int rc = 0;
        final SyncRecordStore myDs = SyncRecordStore.getInstance(context);

        // A null cursor yields -1; otherwise the cursor is closed after either branch.
        Cursor c = myDs.queryNoteBySid(msg.remoteId);
        if (c == null) {
            rc = -1;
        } else {
            if (c.moveToFirst()) {
                // An existing row gets the dirty values, a new row the full values; in both, store
                // above 0 sets deleted to 1.
                ContentValues values = msg.toDirtyValues();
                if (msg.store > 0) {
                    values.put("deleted", 1);
                } else {
                    values.put("deleted", 0);
                }

                myDs.updateNoteBySid(msg.remoteId, values);

            } else {
                ContentValues values = msg.toContentValues();
                if (msg.store > 0) {
                    values.put("deleted", 1);
                } else {
                    values.put("deleted", 0);
                }
                myDs.insertNote(values);
            }
            c.close();
        }
        // Update and insert results are not checked, so rc stays 0 once a cursor exists.
        return rc;
    }

}
