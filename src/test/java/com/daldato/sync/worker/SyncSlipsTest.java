package com.daldato.sync.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Telephony;

import com.daldato.account.device.DeviceManager;
import com.daldato.sync.AppSetup;
import com.daldato.sync.Providers.BackupProvider;
import com.daldato.sync.Providers.CategoryProvider;
import com.daldato.sync.Providers.ContactProvider;
import com.daldato.sync.Providers.MessageProvider;
import com.daldato.sync.Providers.NoteProvider;
import com.daldato.sync.Providers.SyncRecordProvider;
import com.daldato.sync.Providers.uri.BackupUris;
import com.daldato.sync.Providers.uri.ClipUris;
import com.daldato.sync.Providers.uri.ContactUris;
import com.daldato.sync.Providers.uri.MessageUris;
import com.daldato.sync.Providers.uri.NoteUris;
import com.daldato.sync.Providers.uri.StateUris;
import com.daldato.sync.contact.GuardFactory;
import com.daldato.sync.contact.data.RawContactInfo;
import com.daldato.sync.model.SyncHistoryEntry;
import com.daldato.sync.model.message.MmsInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sync engine's mended slips. */
@RunWith(RobolectricTestRunner.class)
public class SyncSlipsTest extends AppSetup {

    /**
     * An SMS row written through the SMS provider has to be found by id through the MMS guard,
     * with its address intact.
     */
    @Test
    public void anSmsConflictIsLookedUpAmongTheSms() {
        long id = ContentUris.parseId(insert(app, Telephony.Sms.CONTENT_URI,
                "address", "10010", "body", "hi", "type", 1));
        DeviceManager.getInstance(app);
        // DeviceManager is set up before the guard is asked.
        assertEquals("10010", ((MmsInfo) GuardFactory.getMmsGuard(app).findById(id)).address);
    }

    /**
     * The store pairs mid 42 with sid s42. The queued item carries only localId 42, so
     * collectUpdates must take the id "s42" from the store.
     */
    @Test
    public void anSmsUpdateWithoutItsSidFindsIt() throws Exception {
        logIn(app, "slip-update");
        ContentValues record = new ContentValues();
        record.put("mid", 42);
        record.put("sid", "s42");
        SyncRecordStore.getInstance(app).insertMessage(record);
        // Worker type 2 is an MmsSyncWorker, or this cast fails.
        MmsSyncWorker worker = (MmsSyncWorker) SyncWorkerFactory.create(2, app, null);
        MmsInfo changed = new MmsInfo();
        changed.localId = 42;
        worker.beginSync();
        worker.changeQueue.getChangedContacts().add(changed);
        JSONArray datas = new JSONArray();
        worker.collectUpdates(datas);
        assertEquals("s42", datas.getJSONObject(0).getString("id"));
    }

    /**
     * No logIn here, so there is no account. Recovery must answer -1 for worker types 1 and 3
     * instead of going on.
     */
    @Test
    public void recoveryWithoutAnAccountGivesUp() throws Exception {
        assertEquals(-1, ((AbstractSyncWorker) SyncWorkerFactory.create(1, app, null)).recoverData(0));
        assertEquals(-1, ((AbstractSyncWorker) SyncWorkerFactory.create(3, app, null)).recoverData(0));
    }

    /**
     * s1 is queued, then type 0 is cleared before s2 is queued and flushed. s1's sid index must go
     * with the cleared batch (-2), while s2 resolves to a positive raw contact id.
     */
    @Test
    public void aClearedBatchTakesItsContactIndexesAlong() throws Exception {
        logIn(app, "slip-batch");
        contact("s1").insertContact(app);
        ContactBatcher.getInstance(app).clearType(0);
        contact("s2").insertContact(app);
        ContactBatcher.getInstance(app).flushType(0);
        assertEquals(-2, SyncRecordStore.getInstance(app).getRawContactIdBySid("s1"));
        assertTrue(SyncRecordStore.getInstance(app).getRawContactIdBySid("s2") > 0);
    }

    /**
     * Both id and firstName are the sid, so each test contact is told apart by it alone.
     */
    private static RawContactInfo contact(String sid) throws Exception {
        RawContactInfo contact = new RawContactInfo();
        contact.readFromJson(new JSONObject().put("id", sid).put("firstName", sid));
        return contact;
    }

    /**
     * Columns are "_id" then "st" (7 and 100). rowId must be 7, the value in column 0.
     */
    @Test
    public void aSyncLogRowKeepsItsIdFromColumnZero() {
        MatrixCursor log = new MatrixCursor(new String[] {"_id", "st"});
        log.addRow(new Object[] {7, 100});
        log.moveToFirst();
        assertEquals(7, new SyncHistoryEntry(log).rowId);
    }

    /**
     * For each provider, the Uri that insert returns must query back exactly one row. An update on
     * the base Uri with "x/y" appended must change no row and return 0. BackupProvider is only
     * checked for the read back.
     */
    @Test
    public void aLocalRecordIsReadByTheUriItsInsertGivesAndAnUnknownUriUpdatesNoRow() {
        ContentValues changed = values("an", "other");
        MessageProvider messages = MessageProvider.getInstance(app);
        Uri message = messages.insert(MessageUris.messageUri, values("mid", 7, "sid", "m7", "an", "slip"));
        assertEquals(1, messages.query(message, null, null, null, null).getCount());
        assertEquals(0, messages.update(Uri.withAppendedPath(MessageUris.messageUri, "x/y"), changed, null, null));
        NoteProvider notes = NoteProvider.getInstance(app);
        Uri note = notes.insert(NoteUris.noteUri, values("sid", "n7", "an", "slip"));
        assertEquals(1, notes.query(note, null, null, null, null).getCount());
        assertEquals(0, notes.update(Uri.withAppendedPath(NoteUris.noteUri, "x/y"), changed, null, null));
        BackupProvider backups = BackupProvider.getInstance(app);
        Uri backup = backups.insert(BackupUris.backupUri, values("bs", 1, "an", "slip"));
        assertEquals(1, backups.query(backup, null, null, null, null).getCount());
        SyncRecordProvider contacts = SyncRecordProvider.getInstance(app);
        Uri contact = contacts.insert(ContactUris.contactUri, values("raw_contact_id", 7, "sid", "c7", "an", "slip"));
        assertEquals(1, contacts.query(contact, null, null, null, null).getCount());
        assertEquals(0, contacts.update(Uri.withAppendedPath(ContactUris.contactUri, "x/y"), changed, null, null));
        ContactProvider calls = ContactProvider.getInstance(app);
        Uri call = calls.insert(ClipUris.clipUri, values("cid", 7, "sid", "l7", "an", "slip"));
        assertEquals(1, calls.query(call, null, null, null, null).getCount());
        assertEquals(0, calls.update(Uri.withAppendedPath(ClipUris.clipUri, "x/y"), changed, null, null));
        CategoryProvider states = CategoryProvider.getInstance(app);
        Uri state = states.insert(StateUris.stateUri, values("ct", 1, "an", "slip"));
        assertEquals(1, states.query(state, null, null, null, null).getCount());
        assertEquals(0, states.update(Uri.withAppendedPath(StateUris.stateUri, "x/y"), changed, null, null));
    }
}
