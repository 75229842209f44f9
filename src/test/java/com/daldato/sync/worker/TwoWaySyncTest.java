package com.daldato.sync.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.Telephony;

import com.daldato.sync.AppSetup;
import com.daldato.sync.Providers.NoteProvider;
import com.daldato.sync.Providers.uri.NoteUris;
import com.daldato.sync.SyncManager;
import com.daldato.sync.SyncOperationHandler;
import com.daldato.sync.model.calllog.CallLogEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.PimServer;

/**
 * Jobs 10-12 and notes: each type synced both ways, started as SyncOperationHandler (notes: as
 * SyncManager) starts it; and the deleted-item queue fetching removed items back by id.
 */
@RunWith(RobolectricTestRunner.class)
public class TwoWaySyncTest extends AppSetup {

    /**
     * Shorthand for AppSetup's insert on this test's app.
     */
    private Uri insert(Uri uri, Object... pairs) {
        return insert(app, uri, pairs);
    }

    /**
     * Returns the first matching row's single column, or null when no row matches.
     */
    private String phoneValue(Uri uri, String column, String selection) {
        try (Cursor c = app.getContentResolver().query(uri, new String[] {column}, selection,
                null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Ann exists only on the phone and Bob only on the server. One sync must upload Ann, download
     * Bob, and later carry each side's delete to the other.
     */
    @Test
    public void contactsGoBothWaysAndSoDoTheirDeletes() throws Exception {
        logIn(app, "sync-contacts");
        long ann = Long.parseLong(insert(RawContacts.CONTENT_URI, "account_name", "phone",
                "account_type", "local").getLastPathSegment());
        insert(Data.CONTENT_URI, "raw_contact_id", ann, "mimetype", "vnd.android.cursor.item/name",
                "data1", "Ann Lee", "data2", "Ann", "data3", "Lee");
        insert(Data.CONTENT_URI, "raw_contact_id", ann, "mimetype",
                "vnd.android.cursor.item/phone_v2", "data1", "123", "data2", 2, "is_primary", 1);
        insert(Data.CONTENT_URI, "raw_contact_id", ann, "mimetype",
                "vnd.android.cursor.item/email_v2", "data1", "ann@example.com", "data2", 1);
        insert(Data.CONTENT_URI, "raw_contact_id", ann, "mimetype",
                "vnd.android.cursor.item/contact_event", "data1", "1990-01-02", "data2", 3);
        insert(Data.CONTENT_URI, "raw_contact_id", ann, "mimetype",
                "vnd.android.cursor.item/contact_event", "data1", "2015-06-07", "data2", 1);
        String bob = PimServer.put("sync-contacts", "contact", new JSONObject("{\"firstName\":\"Bob\","
                + "\"displayName\":\"Bob\",\"phones\":[{\"type\":2,\"number\":\"555\",\"isprimary\":true}],"
                + "\"emails\":[{\"type\":1,\"address\":\"bob@example.com\"}],"
                + "\"companies\":[{\"type\":2,\"name\":\"Acme\"}]}"));
        SyncOperationHandler handler = SyncOperationHandler.getInstance(app, null);

        assertTrue(handler.startContactSync(null));
        List<JSONObject> server = PimServer.items("sync-contacts", "contact");
        // One uploaded contact plus Bob's.
        assertEquals(2, server.size());
        // The uploaded record is the one that has "lid"; Bob's, put on the server directly, is
        // picked as the other.
        JSONObject up = server.get(0).has("lid") ? server.get(0) : server.get(1);
        assertEquals("123", up.getJSONArray("phones").getJSONObject(0).getString("number"));
        assertTrue(up.getJSONArray("phones").getJSONObject(0).getBoolean("isprimary"));
        assertEquals("ann@example.com", up.getJSONArray("emails").getJSONObject(0).getString("address"));
        // Of Ann's two events, the one with data2 3 becomes birthday; the data2 1 event does not.
        assertEquals("1990-01-02", up.getString("birthday"));
        // Bob's raw contact is found through his primary phone, 555.
        String bobId = phoneValue(Data.CONTENT_URI, "raw_contact_id", "data1='555' AND is_primary=1");
        assertEquals("bob@example.com", phoneValue(Data.CONTENT_URI, "data1",
                "raw_contact_id=" + bobId + " AND mimetype='vnd.android.cursor.item/email_v2'"));
        assertEquals("Bob", phoneValue(RawContacts.CONTENT_URI, "display_name", "_id=" + bobId));
        // Bob's company of type 2 must land as an organization row with data2 "2".
        assertEquals("2", phoneValue(Data.CONTENT_URI, "data2",
                "raw_contact_id=" + bobId + " AND mimetype='vnd.android.cursor.item/organization'"));

        // Ann is deleted on the phone and Bob on the server before the second sync.
        app.getContentResolver().delete(RawContacts.CONTENT_URI, "_id=" + ann, null);
        PimServer.delete("sync-contacts", "contact", bob);
        assertTrue(handler.startContactSync(null));
        // Ann's local delete must empty the server.
        assertEquals(0, PimServer.items("sync-contacts", "contact").size());
        // Bob's server delete leaves his raw contact row in place, marked deleted = 1.
        assertEquals("1", phoneValue(RawContacts.CONTENT_URI, "deleted", "_id=" + bobId));
    }

    /**
     * The phone's call goes up, and the server's call with a "sim" field must still land on the
     * phone.
     */
    @Test
    public void callLogGoesBothWays() throws Exception {
        logIn(app, "sync-calls");
        insert(CallLog.Calls.CONTENT_URI, "number", "10086", "date", 1700000000000L, "duration", 30,
                "type", 1);
        // a server call with a SIM id, which this phone's call log has no column for
        PimServer.put("sync-calls", "calllog", new JSONObject("{\"number\":\"95555\",\"date\":"
                + "1700000500000,\"duration\":5,\"type\":2,\"store\":0,\"sim\":\"8986\"}"));

        assertTrue(SyncOperationHandler.getInstance(app, null).startCallLogSync(null));
        // Index 1 is the uploaded call, after the server's own at index 0.
        JSONObject up = PimServer.items("sync-calls", "calllog").get(1);
        assertEquals("10086", up.getString("number"));
        assertEquals(30, up.getInt("duration"));
        assertEquals("5", phoneValue(CallLog.Calls.CONTENT_URI, "duration", "number='95555'"));
    }

    /**
     * Read flags must cross both ways: local read 0 goes up as false, server true lands as 1.
     */
    @Test
    public void smsGoBothWays() throws Exception {
        logIn(app, "sync-sms");
        Uri hi = insert(Telephony.Sms.CONTENT_URI, "address", "10010", "body", "hi", "type", 1,
                "read", 0, "date", 1700000000000L, "thread_id", 1);
        PimServer.put("sync-sms", "sms", new JSONObject("{\"address\":\"10086\",\"body\":"
                + "\"your bill\",\"date\":1700000500000,\"read\":true,\"type\":1,\"status\":-1}"));

        assertTrue(SyncOperationHandler.getInstance(app, null).startSmsSync(null));
        JSONObject up = PimServer.items("sync-sms", "sms").get(1);
        assertEquals("hi", up.getString("body"));
        assertFalse(up.getBoolean("read"));
        assertEquals("1", phoneValue(Telephony.Sms.CONTENT_URI, "read", "body='your bill'"));
        // The downloaded SMS must sit in the thread that the mms-sms threadID lookup gives for its
        // address.
        assertEquals(phoneValue(Uri.parse("content://mms-sms/threadID?recipient=10086"), "_id", null),
                phoneValue(Telephony.Sms.CONTENT_URI, "thread_id", "address='10086'"));

        // marked read on the phone: the partial update keeps the server's other fields
        ContentValues read = new ContentValues();
        read.put("read", 1);
        app.getContentResolver().update(hi, read, null, null);
        assertTrue(SyncOperationHandler.getInstance(app, null).startSmsSync(null));
        up = PimServer.items("sync-sms", "sms").get(1);
        assertTrue(up.getBoolean("read"));
        assertEquals("10010", up.getString("address"));
        assertEquals("hi", up.getString("body"));
        assertEquals(1700000000000L, up.getLong("date"));
    }

    /**
     * Notes run through SyncManager.performSync(3, 2), which returns before the sync ends, so the
     * result is awaited.
     */
    @Test
    public void notesGoBothWaysAndServerEditsLand() throws Exception {
        logIn(app, "sync-notes");
        ContentValues note = new ContentValues();
        note.put("an", "sync-notes");
        note.put("nb", "buy milk");
        NoteProvider.getInstance(app).insert(NoteUris.noteUri, note);
        String id = PimServer.put("sync-notes", "note", new JSONObject("{\"content\":\"call mom\"}"));

        // the notes observer may be syncing already: the request is then served after it
        SyncManager.getInstance(app).performSync(3, 2);
        await(() -> "call mom".equals(localNote(id)));
        // Index 1 is the uploaded note, after the server's own.
        assertEquals("buy milk", PimServer.items("sync-notes", "note").get(1).getString("content"));

        // Putting with the existing id replaces the server note's content. The next sync must
        // bring the edit down to the same local row.
        PimServer.put("sync-notes", "note", new JSONObject().put("id", id).put("content", "call dad"));
        SyncManager.getInstance(app).performSync(3, 2);
        await(() -> "call dad".equals(localNote(id)));
    }

    /**
     * The local note text ("nb") for a server sid, or null when there is none.
     */
    private String localNote(String sid) {
        try (Cursor c = NoteProvider.getInstance(app).query(NoteUris.noteUri, new String[] {"nb"},
                "sid=?", new String[] {sid}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * A call synced down and then removed by a server delete must be fetchable back by its sid
     * through RequestQueue.
     */
    @Test
    public void itemsRemovedBySyncAreFetchedBackById() throws Exception {
        logIn(app, "sync-bin");
        String call = PimServer.put("sync-bin", "calllog", new JSONObject("{\"number\":\"10010\","
                + "\"date\":1700000000000,\"duration\":7,\"type\":1}"));
        SyncOperationHandler handler = SyncOperationHandler.getInstance(app, null);
        assertTrue(handler.startCallLogSync(null));
        PimServer.delete("sync-bin", "calllog", call);
        assertTrue(handler.startCallLogSync(null));
        // No call log row may remain after the delete is synced.
        assertEquals(null, phoneValue(CallLog.Calls.CONTENT_URI, "number", null));

        List<Integer> answers = new ArrayList<>();
        // Collects the "what" code of every message the queue sends back.
        RequestQueue.getInstance(app).startSync(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                answers.add(m.what);
            }
        });
        // Code 203 is the answer that the fetched items are ready to drain.
        await(() -> answers.contains(203));
        CallLogEvent back = (CallLogEvent) RequestQueue.getInstance(app).drainAll().get(0);
        assertEquals(call, back.getSid());
        assertEquals("10010", back.number);
    }
}
