package com.daldato.sync.ui;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.widget.TextView;

import com.daldato.sync.AppSetup;
import com.daldato.sync.R;
import com.daldato.sync.autoUpdate.AutoUpdate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Mended slips of the settings screen and the update notice (the delete-notification default,
 * the online state and logout's push unregistering are covered by SettingsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsSlipsTest extends AppSetup {

    @Test
    public void settingsOpenWithNobodyLoggedIn() {
        // No logIn first: the screen must still open with no account and show the no-user text.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(app.getString(R.string.no_user_name),
                ((TextView) settings.findViewById(R.id.account_name)).getText().toString());
    }

    @Test
    public void downloadFailingBeforeAnyProgressPostsItsNotice() throws Exception {
        // With storage removed, the download fails before any progress is reported.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ShadowNotificationManager notifications = Shadows.shadowOf(
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // the update dialog's OK, with storage not ready
        AutoUpdate.getInstance(app, null).registerListener();
        // The services must run for the notice to be posted, so they are run until it shows up.
        Screens.runServicesUntil(app, () -> notifications.getNotification(1999) != null);
        Notification notice = notifications.getNotification(1999);
        assertEquals(app.getString(R.string.statusbar_update_devices_not_ready),
                notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the failure notice leads back to the sync screen.
        assertEquals(DXSyncUI.class.getName(),
                Shadows.shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
