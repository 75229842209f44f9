/*
 * Collects note changes from SyncRecordStore in two passes, first over notes never synced and then
 * over dirty ones, checking each row's deleted column. Unsynced notes marked deleted are removed
 * from the store, and the rest become added. Dirty notes marked deleted contribute their sid to
 * deletedIds, and the rest become modified. sync returns -2 if either query yields no cursor, -1
 * on pause, -9 if any list has entries and 0 otherwise.
 */
package com.daldato.sync.contact;

import android.content.Context;
import android.database.Cursor;

import com.daldato.sync.model.SyncItem;
import com.daldato.sync.model.note.NoteInfo;
import com.daldato.sync.worker.SyncController;
import com.daldato.sync.worker.SyncRecordStore;
import com.daldato.sync.worker.SyncWorkerFactory;

import java.util.ArrayList;

/**
 * Building sync items for a set of notes.
 */
public class NoteGuard extends BaseGuard {
    private final String logTag = "NoteGuard";

    private final String sortOrder = "_id DESC";

    private ArrayList added = new ArrayList(0);

    private ArrayList modified = new ArrayList(0);

    private ArrayList deletedIds = new ArrayList(0);

    Context context;

    private long lastId = -1;

    public NoteGuard(Context ctx) {
        this.context = ctx;
    }

    @Override
    public void reset() {
        added = new ArrayList(0);
        modified = new ArrayList(0);
        deletedIds = new ArrayList(0);
    }

    @Override
    public int sync(int maximum) {
        int rt = 0;

        SyncRecordStore store = SyncRecordStore.getInstance(context);

        Cursor cursor = store.queryUnsyncedNotes();
        Cursor dirty = store.queryDirtyNotes();
        if (cursor == null || dirty == null) {
            rt = -2;
            return rt;
        }

        int count = cursor.getCount();
        // The controller's pause flag is checked before each row in both passes; a pause closes
        // both cursors and returns -1 with the lists partly filled.
        SyncController controller = SyncWorkerFactory.create(3, context, null);
        // first handle newly added notes
        if (count > 0 && cursor.moveToFirst()) {
            int column = cursor.getColumnIndex("deleted");

            while (cursor.isAfterLast() == false) {
                if (controller.isPaused()) {
                    cursor.close();
                    dirty.close();
                    return -1;
                }

                long id = 0;
                int flg = 0;
                flg = cursor.getInt(column);
                // An unsynced note flagged deleted is dropped from the store by the id in column 0
                // and is not reported in any list.
                if (flg > 0) {
                    id = cursor.getLong(0);
                    store.deleteNote(id);
                } else {
                    NoteInfo note = new NoteInfo(cursor);
                    added.add(note);
                }
                cursor.moveToNext();
            }
        }

        count = dirty.getCount();
        if (count > 0 && dirty.moveToFirst()) {
            int column = dirty.getColumnIndex("deleted");
            int sidColumn = dirty.getColumnIndex("sid");

            while (dirty.isAfterLast() == false) {
                if (controller.isPaused()) {
                    cursor.close();
                    dirty.close();
                    return -1;
                }

                int flg = 0;
                String sid;
                flg = dirty.getInt(column);
                // A dirty note flagged deleted is reported by its sid only, with no NoteInfo built
                // for it.
                if (flg > 0) {
                    sid = dirty.getString(sidColumn);
                    deletedIds.add(sid);
                } else {
                    NoteInfo note = new NoteInfo(dirty);
                    modified.add(note);
                }
                dirty.moveToNext();
            }
        }

        if (dirty != null) {
            dirty.close();
        }

        if (cursor != null) {
            cursor.close();
        }

        count = added.size() + modified.size() + deletedIds.size();
        if (count > 0) {
            rt = -9;
        } else {
            rt = 0;
        }
        return rt;
    }

    @Override
    public ArrayList getNewContacts() {
        return added;
    }

    @Override
    public ArrayList getChangedContacts() {
        return modified;
    }

    @Override
    public ArrayList getDeletedSids() {
        return deletedIds;
    }

    @Override
    public SyncItem findById(long id) {
        return null;
    }
}
