package com.daldato.sync.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldato.sync.R;
import com.daldato.sync.utils.StatCollector;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.FeedbackServer;

/** Jobs 19-23: the sync screen's menu (feedback, recommend, help, sync log) and website link. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest extends SyncUiSetup {

    @Test
    public void feedbackReachesTheServerAndAnEmptyTextIsRefused() throws Exception {
        DXSyncUI ui = openSyncUi("menu-feedback");
        // received is shared across tests, so count from its current size.
        int before = FeedbackServer.received.size();
        Shadows.shadowOf(ui).clickMenuItem(R.id.feedback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok).performClick();
        // An empty text sends nothing and shows no toast.
        assertEquals(null, ShadowToast.getLatestToast());

        Shadows.shadowOf(ui).clickMenuItem(R.id.feedback);
        ((EditText) dialog.findViewById(R.id.dlg_feedback_edittext)).setText("works well");
        dialog.findViewById(R.id.ok).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(ui.getString(R.string.toast_feedback_send), ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, FeedbackServer.received.size());
        // The body is JSON holding the typed message and the logged-in account name.
        JSONObject sent = new JSONObject(FeedbackServer.received.get(before));
        assertEquals("works well", sent.getString("message"));
        assertEquals("menu-feedback", sent.getString("account"));
    }

    @Test
    public void recommendOpensTheSmsScreenWithItsText() throws Exception {
        DXSyncUI ui = openSyncUi("menu-recommend");
        Shadows.shadowOf(ui).clickMenuItem(R.id.recommend);
        Intent sms = Shadows.shadowOf(ui).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // "smsto:" names no recipient; the user picks one in the SMS app.
        assertEquals("smsto:", sms.getDataString());
        assertEquals(ui.getString(R.string.recommend_content), sms.getStringExtra("sms_body"));
    }

    @Test
    public void helpShowsItsPage() throws Exception {
        DXSyncUI ui = openSyncUi("menu-help");
        Shadows.shadowOf(ui).clickMenuItem(R.id.help);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class,
                Shadows.shadowOf(ui).getNextStartedActivity()).setup().get();
        String url = Shadows.shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl();
        // Under the English locale the help page is the _en asset, and that asset must exist and
        // hold a body.
        assertEquals("file:///android_asset/help_about_en.html", url);
        try (InputStream page = help.getAssets().open("help_about_en.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<body>"));
        }
    }

    @Test
    public void theWebsiteLinkOpensTheSite() throws Exception {
        DXSyncUI ui = openSyncUi("menu-web");
        ui.findViewById(R.id.visit_our_web).performClick();
        Intent web = Shadows.shadowOf(ui).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.vendor-site.example", web.getDataString());
    }

    /** Each row of the sync log as "operation detail-line-1". */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.sync_log_item_operation_title)).getText() + " "
                    + ((TextView) row.findViewById(R.id.sync_log_item_detail_line_1)).getText());
        }
        return rows;
    }

    @Test
    public void theSyncLogListsPastSyncsAndBackups() throws Exception {
        DXSyncUI ui = openSyncUi("menu-log");
        StatCollector stats = StatCollector.getInstance();
        // Each flushCounts turns the counts added before it into one log entry. The rows expected
        // below read 2 for the sync and 5 for the backup.
        stats.addCount(0, 103, 1, 2);
        stats.flushCounts(0, 103, ui);
        stats.addCount(100, 100, 1, 5);
        stats.flushCounts(100, 100, ui);

        Shadows.shadowOf(ui).clickMenuItem(R.id.menu_log);
        SyncLogActivity log = Robolectric.buildActivity(SyncLogActivity.class,
                Shadows.shadowOf(ui).getNextStartedActivity()).setup().get();
        ListView list = log.getListView();
        String backup = log.getString(R.string.sync_log_operation_backup) + " "
                + log.getString(R.string.sync_log_content_contact) + 5 + log.getString(R.string.sync_log_unit);
        String sync = log.getString(R.string.sync_log_operation_sync) + " "
                + log.getString(R.string.sync_log_content_contact) + log.getString(R.string.sync_log_add) + "2 ";
        // The log list fills in the background, so the rows are rebuilt on every poll.
        await(() -> rows(list).contains(backup) && rows(list).contains(sync));
    }
}
