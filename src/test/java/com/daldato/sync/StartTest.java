package com.daldato.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.daldato.account.AccountClient;
import com.daldato.account.activity.MainActivity;
import com.daldato.account.net.CloudConnector;
import com.daldato.sync.ui.DXSyncUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job 1, the start: the launcher's boot screen and where its start button leads. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppSetup {

    private mainActivity launch() throws Exception {
        mainActivity activity = Robolectric.buildActivity(mainActivity.class).setup().get();
        // Waits, bounded, until the handler reports no connected account.
        await(() -> !SyncOperationHandler.getInstance(app, null).isAccountConnected(app));
        return activity;
    }

    @Test
    public void withoutNetworkTheStartButtonOffersWirelessSettings() throws Exception {
        // With no active network, the start button shows a dialog instead of starting.
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        mainActivity activity = launch();
        activity.findViewById(R.id.start_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's ok button leads to the system wireless settings.
        dialog.findViewById(R.id.ok).performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS,
                Shadows.shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void notLoggedInTheStartButtonOffersTheAccountsThenTheLoginScreen() throws Exception {
        CloudConnector.getInstance(app).register("start-chooser", "secret1");
        mainActivity activity = launch();
        activity.findViewById(R.id.start_button).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = chooser.getListView();
        boolean listed = false;
        for (int i = 0; i < list.getCount(); i++) {
            // The account registered above must be offered in the chooser.
            listed |= "start-chooser".equals(list.getItemAtPosition(i));
        }
        assertTrue(listed);
        // the last entry leads to the login screen for another account
        Shadows.shadowOf(list).performItemClick(list.getCount() - 1);
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        // Choosing the last entry opens the login screen.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loggedInTheSyncScreenOpensWithItsThreeRows() throws Exception {
        CloudConnector.getInstance(app).register("start-in", "secret1");
        new AccountClient(app).login("start-in",
                CloudConnector.getInstance(app).fetchAppToken("start-in", app.getPackageName()).key);
        launch();
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(DXSyncUI.class.getName(), next.getComponent().getClassName());
        // The sync screen is built from the launcher's own intent, so it gets the same extras.
        DXSyncUI ui = Robolectric.buildActivity(DXSyncUI.class, next).setup().get();
        for (int row : new int[] {R.id.contact_layout, R.id.calllog_layout, R.id.sms_layout}) {
            assertEquals(View.VISIBLE, ui.findViewById(row).getVisibility());
        }
    }
}
