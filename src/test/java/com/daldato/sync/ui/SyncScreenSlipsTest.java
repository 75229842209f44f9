package com.daldato.sync.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.daldato.sync.AppSetup;
import com.daldato.sync.R;
import com.daldato.sync.autoUpdate.AutoUpdate;
import com.daldato.sync.push.PushManager;
import com.daldato.sync.widget.CustomAlertBuilder;
import com.daldato.sync.widget.CustomAlertDialog;
import com.daldato.sync.worker.RequestQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Mended slips of the sync screen and its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SyncScreenSlipsTest extends AppSetup {

    @Test
    public void theOkButtonsShadowTakesTheColourNotItsId() {
        // Any activity can host the dialog; no account is needed.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomAlertDialog dialog = new CustomAlertBuilder(activity)
                .setPositiveButton(R.string.dlg_ok, null).create();
        dialog.show();
        TextView ok = dialog.findViewById(R.id.ok);
        dialog.disableOkButton();
        // The shadow must equal the resolved colour value. A shadow set from the resource id
        // itself would not match.
        assertEquals(activity.getColor(R.color.dialog_button_text_shadow_disable), ok.getShadowColor());
        dialog.enableOkButton();
        assertEquals(activity.getColor(R.color.dialog_button_text_shadow), ok.getShadowColor());
    }

    /** Logs in with push off: each resume's push retry timer would otherwise outlive the test. */
    private void logInWithoutPush(String name) throws Exception {
        logIn(app, name);
        PushManager.getInstance().unregister(app);
    }

    @Test
    public void theFinishSummaryIsNotShownAgainForTheSameItems() throws Exception {
        logInWithoutPush("slip-finish");
        // One queued item makes the screen show the finish summary when it is set up.
        RequestQueue.getInstance(app).enqueue(5, 1, "c1");
        ActivityController<DXSyncUI> screen = Robolectric.buildActivity(DXSyncUI.class).setup();
        Dialog summary = screen.get().finishDialog;
        assertTrue(summary.isShowing());
        summary.cancel();
        // A pause and resume with the same queued items must not show the summary again.
        screen.pause().resume();
        // The same dialog instance must be kept, still cancelled, instead of a new summary being
        // built.
        assertSame(summary, screen.get().finishDialog);
        assertFalse(summary.isShowing());
    }

    @Test
    public void backFromSettingsTheSyncScreenStillHearsPushAndUpdates() throws Exception {
        logInWithoutPush("slip-handlers");
        ActivityController<DXSyncUI> screen = Robolectric.buildActivity(DXSyncUI.class).setup();
        // Settings is only built here and set up after the sync screen pauses, the order of
        // opening it from that screen.
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class);
        screen.pause();
        settings.setup();
        screen.stop();
        // back: settings pauses, the sync screen comes back, then settings stops
        settings.pause();
        screen.restart().start().resume();
        settings.stop().destroy();
        // Settings stops and is destroyed after the sync screen resumed. Both handlers must still
        // be the sync screen's afterwards.
        assertSame(screen.get().mainHandler, Screens.field(PushManager.getInstance(), "handler"));
        assertSame(screen.get().mainHandler, AutoUpdate.getInstance(null, null).getCallbackHandler());
    }
}
