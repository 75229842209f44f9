package com.daldato.sync.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.MatrixCursor;
import android.provider.Telephony;

import com.daldato.account.device.AccountConfig;
import com.daldato.sync.AppSetup;
import com.daldato.sync.contact.GuardFactory;
import com.daldato.sync.contact.data.RawContactInfo;
import com.daldato.sync.model.GroupMembershipInfo;
import com.daldato.sync.model.message.MmsInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sync engine's mended slips. */
@RunWith(RobolectricTestRunner.class)
public class SyncSlipsTest extends AppSetup {

    @Test
    public void anSmsConflictIsLookedUpAmongTheSms() {
        long id = ContentUris.parseId(insert(app, Telephony.Sms.CONTENT_URI,
                "address", "10010", "body", "hi", "type", 1));
        AccountConfig.getInstance(app);
        assertEquals("10010", ((MmsInfo) GuardFactory.getMmsGuard(app).findById(id)).address);
    }

    @Test
    public void anSmsUpdateWithoutItsSidFindsIt() throws Exception {
        logIn(app, "slip-update");
        ContentValues record = new ContentValues();
        record.put("mid", 42);
        record.put("sid", "s42");
        SyncRecordStore.getInstance(app).insertMessage(record);
        MmsSyncWorker worker = (MmsSyncWorker) SyncWorkerFactory.create(2, app, null);
        MmsInfo changed = new MmsInfo();
        changed.localId = 42;
        worker.beginSync();
        worker.changeQueue.getChangedContacts().add(changed);
        JSONArray datas = new JSONArray();
        worker.collectUpdates(datas);
        assertEquals("s42", datas.getJSONObject(0).getString("id"));
    }

    @Test
    public void recoveryWithoutAnAccountGivesUp() throws Exception {
        assertEquals(-1, ((AbstractSyncWorker) SyncWorkerFactory.create(1, app, null)).recoverData(0));
        assertEquals(-1, ((AbstractSyncWorker) SyncWorkerFactory.create(3, app, null)).recoverData(0));
    }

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

    private static RawContactInfo contact(String sid) throws Exception {
        RawContactInfo contact = new RawContactInfo();
        contact.readFromJson(new JSONObject().put("id", sid).put("firstName", sid));
        return contact;
    }

    @Test
    public void aSyncLogRowKeepsItsIdFromColumnZero() {
        MatrixCursor log = new MatrixCursor(new String[] {"_id", "st"});
        log.addRow(new Object[] {7, 100});
        log.moveToFirst();
        assertEquals(7, new GroupMembershipInfo(log).rowId);
    }
}
