package com.daldato.sync.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.Telephony;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daldato.sync.AppSetup;
import com.daldato.sync.R;
import com.daldato.sync.backup.BackupOperationHandler;
import com.daldato.sync.model.backup.BackupEntry;
import com.daldato.sync.net.BackupRequest;
import com.daldato.sync.response.PimResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The backup screen's jobs, driven from the screen against the PIM and phone stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BackupScreenTest extends AppSetup {

    /** Puts contacts, SMS and calls on the phone. */
    static void fillPhone(int contacts, int sms, int calls) {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < contacts; i++) {
            ContentValues contact = new ContentValues();
            contact.put(RawContacts.ACCOUNT_NAME, "phone");
            Uri raw = app.getContentResolver().insert(RawContacts.CONTENT_URI, contact);
            ContentValues name = new ContentValues();
            // The new raw contact's id is the last path segment of the returned URI; the name row
            // links to it.
            name.put(Data.RAW_CONTACT_ID, Long.parseLong(raw.getLastPathSegment()));
            name.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            name.put(StructuredName.DISPLAY_NAME, "Person " + i);
            app.getContentResolver().insert(Data.CONTENT_URI, name);
        }
        for (int i = 0; i < sms; i++) {
            ContentValues v = new ContentValues();
            v.put("address", "1380000000" + i);
            v.put("body", "text " + i);
            v.put("type", 1);
            // Dates rise with i, so sorting by date puts the last-inserted SMS last (with 2 SMS:
            // date 1001, "text 1").
            v.put("date", 1000L + i);
            app.getContentResolver().insert(Telephony.Sms.CONTENT_URI, v);
        }
        for (int i = 0; i < calls; i++) {
            ContentValues v = new ContentValues();
            v.put("number", "1390000000" + i);
            v.put("type", 1);
            v.put("date", 2000L + i);
            v.put("duration", 5);
            app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
        }
    }

    /** A one-contact backup in the slot, made by another phone of the account. */
    static void serverBackup(int slot, String label) throws Exception {
        BackupRequest request = new BackupRequest(RuntimeEnvironment.getApplication());
        // The backup id comes from the slot-upload reply; uploadBackup then fills that backup with
        // one contact under type 1.
        int id = new PimResponse(request.uploadSlot(slot, true, false, false, ""), 100)
                .getContent().bakId;
        request.uploadBackup(id, 1, 1, new JSONArray().put(new JSONObject().put("displayName", "A")),
                false);
        request.fetchByBackup(id);
        request.fetchByLabel(slot, label);
    }

    static BackupAndRestoreActivity open() {
        return Robolectric.buildActivity(BackupAndRestoreActivity.class).setup().get();
    }

    /** The list row (header and footer aside) whose note reads label, or null. */
    static View row(BackupAndRestoreActivity activity, String label) {
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        // The adapter is null until the list is bound; the loop then ends and null is returned, so
        // callers keep polling.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, list);
            // Header and footer rows have no note view, so the null check skips them.
            TextView note = (TextView) view.findViewById(R.id.backup_note_content);
            if (note != null && label.equals(note.getText().toString())) {
                return view;
            }
        }
        return null;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Waits for a shown dialog whose title or message is the string textId; returns it. */
    static Dialog awaitDialog(int textId) throws InterruptedException {
        String wanted = RuntimeEnvironment.getApplication().getString(textId);
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            View window = d == null ? null : d.getWindow().getDecorView();
            // Some dialogs carry the wanted string as their title and others as their message, so
            // either one matches.
            return d != null && d.isShowing() && (wanted.equals(text(window, R.id.dlg_title))
                    || wanted.equals(text(window, R.id.dlg_message)));
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the choice of types, ticks the listed positions besides the first, starts the backup. */
    static void startBackup(BackupAndRestoreActivity activity, int... alsoTick) throws Exception {
        activity.findViewById(R.id.backup_local_button).performClick();
        Dialog choice = awaitDialog(R.string.backup_dlg_select_data_to_backup);
        // Position 0 is ticked already. Position 1 adds SMS and position 2 adds the call log.
        for (int position : alsoTick) {
            Shadows.shadowOf((ListView) choice.findViewById(R.id.dlg_list)).performItemClick(position);
        }
        choice.findViewById(R.id.ok).performClick();
    }

    @Test
    public void showsLocalCountsAndTheServersBackups() throws Exception {
        logIn(app, "bk-list");
        fillPhone(3, 2, 4);
        serverBackup(2, "Work@phone");
        BackupAndRestoreActivity activity = open();
        await(() -> row(activity, "Work@phone") != null);
        assertEquals("3", text(activity.getWindow().getDecorView(), R.id.backup_local_contact_count));
        assertEquals("2", text(activity.getWindow().getDecorView(), R.id.backup_local_sms_count));
        assertEquals("4", text(activity.getWindow().getDecorView(), R.id.backup_local_calllog_count));
        View row = row(activity, "Work@phone");
        assertEquals(app.getString(R.string.backup_contact), text(row, R.id.backup_data_1));
        assertEquals("1", text(row, R.id.backup_data_1_count));
        // Five slots exist and one is used, so 5 - 1 = 4.
        assertEquals("You can make 4 more backups.",
                text(activity.getWindow().getDecorView(), R.id.backup_foot_view_message));
    }

    @Test
    public void backsUpTheChosenTypesIntoAFreeSlotAndNamesIt() throws Exception {
        logIn(app, "bk-new");
        fillPhone(3, 2, 4);
        serverBackup(1, "old");
        BackupAndRestoreActivity activity = open();
        await(() -> row(activity, "old") != null);
        startBackup(activity, 2); // contacts and call log
        Dialog name = awaitDialog(R.string.backup_dlg_success);
        ((EditText) name.findViewById(R.id.dlg_add_note_edit_text)).setText("Trip");
        name.findViewById(R.id.ok).performClick();
        // The label is the typed note, then "@", then this device's model.
        String label = "Trip@" + Build.MODEL;
        await(() -> row(activity, label) != null);

        // listBackups is indexed by slot - 1. Slot 1 holds "old", so the new backup takes the
        // first free slot, 2, at index 1.
        BackupEntry saved = BackupOperationHandler.getInstance(app, null).listBackups()[1];
        assertEquals(2, saved.slotId);
        assertEquals(label, saved.label);
        // Type is a bit set: contacts 1, SMS 2, call log 4. Contacts plus call log gives 1 + 4 =
        // 5.
        assertEquals(5, saved.type);
        assertEquals(3, saved.contactCount);
        assertEquals(4, saved.callLogCount);
        View row = row(activity, label);
        // SMS was not chosen, so the second data column holds the call log.
        assertEquals(app.getString(R.string.backup_calllog), text(row, R.id.backup_data_2));
        assertEquals("4", text(row, R.id.backup_data_2_count));
    }

    @Test
    public void withFiveSlotsFullReplacesTheChosenOne() throws Exception {
        logIn(app, "bk-full");
        fillPhone(3, 0, 0);
        for (int slot = 1; slot <= 5; slot++) {
            serverBackup(slot, "s" + slot);
        }
        BackupAndRestoreActivity activity = open();
        await(() -> row(activity, "s5") != null);
        startBackup(activity);
        // With every slot full, the screen asks for a slot to replace instead of picking one.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.backup_tips_to_choose).getVisibility());
        row(activity, "s3").findViewById(R.id.backup_choose_slot_button).performClick();
        awaitDialog(R.string.backup_dlg_confirm_to_replace_slot).findViewById(R.id.ok).performClick();
        // Cancelling leaves the note empty, so the label is "@" plus the model alone.
        awaitDialog(R.string.backup_dlg_success).cancel(); // no name: the model alone
        await(() -> row(activity, "@" + Build.MODEL) != null);

        BackupEntry[] backups = BackupOperationHandler.getInstance(app, null).listBackups();
        assertEquals(5, backups.length);
        assertEquals("@" + Build.MODEL, backups[2].label);
        assertEquals(3, backups[2].contactCount);
        assertNull(row(activity, "s3"));
    }

    @Test
    public void cancelsARunningBackup() throws Exception {
        logIn(app, "bk-cancel");
        // 250 contacts keep the backup running long enough for the cancel to land partway through.
        fillPhone(250, 2, 4);
        BackupAndRestoreActivity activity = open();
        await(() -> "250".equals(text(activity.getWindow().getDecorView(), R.id.backup_local_contact_count)));
        startBackup(activity, 1, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        awaitDialog(R.string.backup_dlg_cancel_backup_message).findViewById(R.id.ok).performClick();
        await(() -> !activity.cancellingDialog.isShowing());

        // A cancelled backup leaves no backup on the server for this account.
        assertNull(BackupOperationHandler.getInstance(app, null).listBackups());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void editsABackupsLabel() throws Exception {
        logIn(app, "bk-label");
        serverBackup(1, "old@phone");
        BackupAndRestoreActivity activity = open();
        await(() -> row(activity, "old@phone") != null);
        row(activity, "old@phone").findViewById(R.id.backup_edit_note_button).performClick();
        Dialog edit = awaitDialog(R.string.backup_dlg_title_edit_note);
        EditText field = (EditText) edit.findViewById(R.id.dlg_add_note_edit_text);
        // The edit field shows only the note part, without "@" and the model.
        assertEquals("old", field.getText().toString());
        field.setText("new");
        edit.findViewById(R.id.ok).performClick();
        // Saving adds this device's model again, not the old "phone" suffix.
        String label = "new@" + Build.MODEL;
        await(() -> row(activity, label) != null);

        assertEquals(label, BackupOperationHandler.getInstance(app, null).listBackups()[0].label);
    }

    @Test
    public void restoresASlotIntoAnEmptiedPhone() throws Exception {
        logIn(app, "bk-restore");
        fillPhone(3, 2, 4);
        BackupAndRestoreActivity activity = open();
        await(() -> "3".equals(text(activity.getWindow().getDecorView(),
                R.id.backup_local_contact_count)));
        startBackup(activity, 1, 2);
        awaitDialog(R.string.backup_dlg_success).findViewById(R.id.ok).performClick();
        String label = "@" + Build.MODEL;
        await(() -> row(activity, label) != null);
        // caller_is_syncadapter=true makes the provider remove raw contacts outright instead of
        // only marking them deleted.
        app.getContentResolver().delete(RawContacts.CONTENT_URI.buildUpon()
                .appendQueryParameter("caller_is_syncadapter", "true").build(), null, null);
        app.getContentResolver().delete(Data.CONTENT_URI, null, null);
        app.getContentResolver().delete(Telephony.Sms.CONTENT_URI, null, null);
        app.getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);

        row(activity, label).findViewById(R.id.backup_button).performClick();
        // A restore shows two dialogs in turn: the hint, then the choice of types.
        awaitDialog(R.string.backup_dlg_select_data_to_restore_hint).findViewById(R.id.ok)
                .performClick();
        awaitDialog(R.string.backup_dlg_select_data_to_restore).findViewById(R.id.ok).performClick();
        Dialog done = awaitDialog(R.string.backup_dlg_restoring_done_title);
        // The restored counts match fillPhone(3, 2, 4).
        assertEquals("3", text(done.getWindow().getDecorView(), R.id.backup_restore_done_dlg_item_data_1));
        assertEquals("2", text(done.getWindow().getDecorView(), R.id.backup_restore_done_dlg_item_data_2));
        assertEquals("4", text(done.getWindow().getDecorView(), R.id.backup_restore_done_dlg_item_data_3));
        try (Cursor sms = app.getContentResolver().query(Telephony.Sms.CONTENT_URI, null, null,
                null, "date")) {
            // Sorted by date ascending, the last row is date 1001, so SMS bodies survive the round
            // trip.
            sms.moveToLast();
            assertEquals("text 1", sms.getString(sms.getColumnIndex("body")));
        }
    }
}
