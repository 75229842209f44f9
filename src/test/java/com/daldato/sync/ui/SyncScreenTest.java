package com.daldato.sync.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentValues;
import android.provider.CallLog;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.Telephony;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.daldato.sync.AppSetup;
import com.daldato.sync.R;
import com.daldato.sync.SyncOperationHandler;
import com.daldato.sync.SyncServiceT;
import com.daldato.sync.Providers.NoteProvider;
import com.daldato.sync.Providers.uri.NoteUris;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import stubs.PimServer;

/**
 * Jobs 10-14 and 16 from the sync screen's rows: manual sync of each type (confirm, progress, then
 * counts and last-sync time), cancel, the counts on opening; and the automatic sync of SyncServiceT.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncScreenTest extends AppSetup {

    private DXSyncUI open(String name) throws Exception {
        // The account is logged in before the screen is built, so the rows load that account's
        // counts.
        logIn(app, name);
        return Robolectric.buildActivity(DXSyncUI.class).setup().get();
    }

    private static String text(DXSyncUI ui, int id) {
        return ((TextView) ui.findViewById(id)).getText().toString();
    }

    private void put(String account, String type, String json) throws Exception {
        PimServer.put(account, type, new JSONObject(json));
    }

    /**
     * JSONException is rethrown unchecked so the count can be used inside await conditions.
     */
    private static int onServer(String account, String type) {
        try {
            return PimServer.items(account, type).size();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps a row and confirms its dialog (start or stop); returns the dialog's message. */
    private static String tapAndConfirm(DXSyncUI ui, int row) {
        ui.findViewById(row).performClick();
        // The latest dialog is the one the tap just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message is read before OK is clicked.
        String message = ((TextView) dialog.findViewById(R.id.dlg_message)).getText().toString();
        dialog.findViewById(R.id.ok).performClick();
        return message;
    }

    /**
     * Syncs a row from the screen: its confirm dialog, the progress bar and the stage texts while
     * it runs, then the last-sync time and both counts at 2, one item from each side, which the
     * server holds too. The ids: the row, its status, progress bar, local and server counts.
     */
    private void syncRow(String account, String type, int message, int... ids) throws Exception {
        DXSyncUI ui = open(account);
        // ids holds, in order, the row, its status, progress bar, local count and server count.
        TextView status = ui.findViewById(ids[1]);
        List<String> seen = new ArrayList<>();
        // Every status text is recorded, because the stage texts are replaced before the final
        // state is read.
        status.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                seen.add(s.toString());
            }
        });
        assertEquals(app.getString(message), tapAndConfirm(ui, ids[0]));
        // The progress bar must be visible right after confirming, before the sync finishes.
        assertEquals(View.VISIBLE, ui.findViewById(ids[2]).getVisibility());
        // Done once the status shows the last-sync time and both counts read 2: the local item
        // plus the server one.
        await(() -> status.getText().toString().startsWith(app.getString(R.string.last_sync))
                && text(ui, ids[3]).equals("2") && text(ui, ids[4]).equals("2"));
        assertTrue(seen.toString(), seen.contains(app.getString(R.string.in_sync))
                && seen.contains(app.getString(R.string.sync_stage_get_server)));
        // The server must end up holding both items, its own and the uploaded one.
        assertEquals(2, onServer(account, type));
    }

    @Test
    public void contactsRowSyncsBothWays() throws Exception {
        // The new raw contact's id is the last path segment of the returned uri. The name data row
        // is attached to it.
        long ann = Long.parseLong(insert(app, RawContacts.CONTENT_URI,
                "account_name", "phone", "account_type", "local").getLastPathSegment());
        insert(app, Data.CONTENT_URI, "raw_contact_id", ann, "mimetype",
                "vnd.android.cursor.item/name", "data1", "Ann Lee", "data2", "Ann");
        // One contact is on the server before the sync; with the local one, both counts reach 2.
        put("row-con", "contact", "{\"firstName\":\"Bob\",\"displayName\":\"Bob\"}");
        syncRow("row-con", "contact", R.string.dlg_sync_contact_msg, R.id.contact_layout,
                R.id.contact_sync_status, R.id.contact_progress, R.id.contact_local_value,
                R.id.contact_remote_value);
    }

    @Test
    public void callLogRowSyncsBothWays() throws Exception {
        insert(app, CallLog.Calls.CONTENT_URI, "number", "10086", "date",
                1700000000000L, "duration", 30, "type", 1);
        put("row-calls", "calllog", "{\"number\":\"95555\",\"date\":1700000500000,\"duration\":5,"
                + "\"type\":2,\"store\":0}");
        syncRow("row-calls", "calllog", R.string.dlg_sync_calllog_msg, R.id.calllog_layout,
                R.id.call_log_sync_status, R.id.calllog_progress, R.id.call_log_local_value,
                R.id.call_log_remote_value);
    }

    @Test
    public void smsRowSyncsBothWays() throws Exception {
        insert(app, Telephony.Sms.CONTENT_URI, "address", "10010", "body", "hi",
                "type", 1, "date", 1700000000000L, "thread_id", 1);
        put("row-sms", "sms", "{\"address\":\"10086\",\"body\":\"bill\",\"date\":1700000500000,"
                + "\"read\":true,\"type\":1,\"status\":-1}");
        syncRow("row-sms", "sms", R.string.dlg_sync_sms_msg, R.id.sms_layout, R.id.sms_sync_status,
                R.id.sms_progress, R.id.sms_local_value, R.id.sms_remote_value);
    }

    @Test
    public void aRunningSyncStopsFromItsRow() throws Exception {
        // A local call log entry gives the sync something to upload.
        insert(app, CallLog.Calls.CONTENT_URI, "number", "10086", "date",
                1700000000000L, "duration", 30, "type", 1);
        DXSyncUI ui = open("row-stop");
        SyncOperationHandler handler = SyncOperationHandler.getInstance(app, null);
        // the PIM stand-in answers under its class lock: holding it keeps the sync waiting
        synchronized (PimServer.class) {
            tapAndConfirm(ui, R.id.calllog_layout);
            // Waits until the sync has taken up the pending change, so the second tap finds it
            // running.
            await(() -> !handler.hasPendingChanges(1));
            // A tap on a running row offers to stop it instead of starting it.
            assertEquals(app.getString(R.string.dlg_stop_sync_calllog_msg),
                    tapAndConfirm(ui, R.id.calllog_layout));
        }
        // Once the lock is released the sync ends stopped. The row falls back to never-synced
        // instead of showing a last-sync time.
        await(() -> !handler.isCallLogSyncing()
                && text(ui, R.id.call_log_sync_status).equals(app.getString(R.string.never_sync)));
        assertEquals(View.INVISIBLE, ui.findViewById(R.id.calllog_progress).getVisibility());
        // Nothing was uploaded before the stop.
        assertEquals(0, onServer("row-stop", "calllog"));
    }

    @Test
    public void rowsShowLocalAndServerCounts() throws Exception {
        // One local raw contact and three server-side SMS, none local, give the counts 1, 0, 0 and
        // 3.
        insert(app, RawContacts.CONTENT_URI, "account_name", "phone");
        for (int i = 0; i < 3; i++) {
            put("row-count", "sms", "{\"address\":\"10086\",\"body\":\"" + i + "\",\"type\":1}");
        }
        DXSyncUI ui = open("row-count");
        await(() -> text(ui, R.id.contact_local_value).equals("1")
                && text(ui, R.id.contact_remote_value).equals("0")
                && text(ui, R.id.sms_local_value).equals("0")
                && text(ui, R.id.sms_remote_value).equals("3"));
        // Showing counts alone must not mark the row as synced.
        assertEquals(app.getString(R.string.never_sync), text(ui, R.id.sms_sync_status));
    }

    @Test
    public void phoneChangesSyncWithoutATap() throws Exception {
        logIn(app, "auto-sync");
        // The service is only created; creating it is what registers its content observers.
        Robolectric.buildService(SyncServiceT.class).create();
        // Changes made before the note observer is registered would go unseen, so the inserts wait
        // for it.
        await(() -> !Shadows.shadowOf(app.getContentResolver())
                .getContentObservers(NoteUris.noteUri).isEmpty());
        insert(app, CallLog.Calls.CONTENT_URI, "number", "10010", "date",
                1700000000000L, "duration", 7, "type", 2);
        ContentValues note = new ContentValues();
        note.put("an", "auto-sync");
        note.put("nb", "buy milk");
        // The note goes through the provider so that its change notification reaches the service.
        NoteProvider.getInstance(app).insert(NoteUris.noteUri, note);
        // Both types must reach the server without any tap on the screen.
        await(() -> onServer("auto-sync", "calllog") == 1 && onServer("auto-sync", "note") == 1);
    }
}
