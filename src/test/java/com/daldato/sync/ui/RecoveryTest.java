package com.daldato.sync.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.CallLog;
import android.provider.ContactsContract.RawContacts;
import android.widget.ListView;
import android.widget.TextView;

import com.daldato.sync.R;
import com.daldato.sync.model.calllog.CallLogEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import stubs.PimServer;

/** Job 17: the end-of-sync summary of removed items, and putting chosen ones back (ConfigRecoverActivity). */
@RunWith(RobolectricTestRunner.class)
public class RecoveryTest extends SyncUiSetup {

    private String call(String account, String number) throws Exception {
        // Returns the server id of the new call; tests pass it to PimServer.delete to remove that
        // call on the server.
        return PimServer.put(account, "calllog", new JSONObject().put("number", number)
                .put("date", 1700000000000L).put("duration", 7).put("type", 1));
    }

    /** Taps a row of the sync screen and confirms its dialog, as the user starts a sync. */
    private void syncFromRow(DXSyncUI ui, int row) {
        ui.findViewById(row).performClick();
        // The latest dialog is the confirmation raised by the row just tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
    }

    /** After a sync that removed items: the summary's Details lead to the recover screen. */
    private ConfigRecoverActivity openRecoverFromSummary(DXSyncUI ui) throws Exception {
        await(() -> ui.finishDialog != null && ui.finishDialog.isShowing());
        // The summary's cancel button is its Details action, which opens the recover screen.
        ui.finishDialog.findViewById(R.id.cancel).performClick();
        await(() -> Shadows.shadowOf(ui).peekNextStartedActivity() != null);
        Intent next = Shadows.shadowOf(ui).getNextStartedActivity();
        assertEquals(ConfigRecoverActivity.class.getName(), next.getComponent().getClassName());
        // loadnew must be true so the recover screen loads the items just removed.
        assertTrue(next.getBooleanExtra("loadnew", false));
        return Robolectric.buildActivity(ConfigRecoverActivity.class, next).setup().get();
    }

    @Test
    public void theSummaryCountsRemovedItemsAndChosenOnesGoBackIntoThePhone() throws Exception {
        // This first call stays on the server. The next two are removed there after the first
        // sync.
        call("bin-ui", "10010");
        String gone1 = call("bin-ui", "10086");
        String gone2 = call("bin-ui", "95555");
        DXSyncUI ui = openSyncUi("bin-ui");
        syncFromRow(ui, R.id.calllog_layout);
        // Rows can appear before the sync ends, so also wait for the syncing flag to clear.
        await(() -> count(CallLog.Calls.CONTENT_URI, null) == 3 && !ui.syncManager.isCallLogSyncing());
        PimServer.delete("bin-ui", "calllog", gone1);
        PimServer.delete("bin-ui", "calllog", gone2);
        syncFromRow(ui, R.id.calllog_layout);

        await(() -> ui.finishDialog != null && ui.finishDialog.isShowing());
        // The summary counts the 2 calls the second sync removed from the phone.
        assertEquals("2", ((TextView) ui.finishDialog.findViewById(R.id.dlg_finish_sync_item_value_call))
                .getText().toString());
        // 3 - 2 = 1 call remains on the phone.
        assertEquals(1, count(CallLog.Calls.CONTENT_URI, null));

        ConfigRecoverActivity recover = openRecoverFromSummary(ui);
        ListView list = (ListView) recover.findViewById(R.id.debug_list_view);
        assertEquals(2, list.getAdapter().getCount());
        String chosen = ((CallLogEvent) list.getAdapter().getItem(0)).number;
        // The tap goes to the row's wrapper view, which toggles its check.
        list.getAdapter().getView(0, null, list).findViewById(R.id.config_recover_wrapper).performClick();
        recover.findViewById(R.id.config_recover_bottom_confirm_btn).performClick();
        await(recover::isFinishing);
        // 1 left plus 1 put back = 2.
        assertEquals(2, count(CallLog.Calls.CONTENT_URI, null));
        assertEquals(1, count(CallLog.Calls.CONTENT_URI, "number='" + chosen + "'"));
    }

    /** Slip: only the last checked item's type was flushed, so contacts chosen with a call were lost. */
    @Test
    public void contactsChosenWithACallAreRecoveredToo() throws Exception {
        String bob = PimServer.put("bin-mixed", "contact", new JSONObject(
                "{\"firstName\":\"Bob\",\"displayName\":\"Bob\",\"phones\":[{\"type\":2,\"number\":\"555\"}]}"));
        String gone = call("bin-mixed", "10086");
        DXSyncUI ui = openSyncUi("bin-mixed");
        syncFromRow(ui, R.id.contact_layout);
        // deleted=0 skips raw contacts that are only marked deleted.
        await(() -> count(RawContacts.CONTENT_URI, "deleted=0") == 1 && !ui.syncManager.isContactSyncing());
        syncFromRow(ui, R.id.calllog_layout);
        await(() -> count(CallLog.Calls.CONTENT_URI, null) == 1 && !ui.syncManager.isCallLogSyncing());
        PimServer.delete("bin-mixed", "contact", bob);
        PimServer.delete("bin-mixed", "calllog", gone);
        syncFromRow(ui, R.id.contact_layout);
        await(() -> count(RawContacts.CONTENT_URI, "deleted=0") == 0 && !ui.syncManager.isContactSyncing());
        syncFromRow(ui, R.id.calllog_layout);
        await(() -> count(CallLog.Calls.CONTENT_URI, null) == 0 && !ui.syncManager.isCallLogSyncing());

        ConfigRecoverActivity recover = openRecoverFromSummary(ui);
        // Choose all picks the removed contact and call together; both must go back into the
        // phone.
        recover.findViewById(R.id.config_recover_choose_all_btn).performClick();
        recover.findViewById(R.id.config_recover_bottom_confirm_btn).performClick();
        await(recover::isFinishing);
        assertEquals(1, count(CallLog.Calls.CONTENT_URI, null));
        assertEquals(1, count(RawContacts.CONTENT_URI, "deleted=0"));
    }
}
