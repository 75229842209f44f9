package com.daldato.sync.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.daldato.appupdate.UpdateListener;
import com.daldato.appupdate.UpdateManager;
import com.daldato.sync.AppSetup;
import com.daldato.sync.R;
import com.daldato.sync.autoUpdate.AutoUpdate;
import com.daldato.sync.autoUpdate.StopDownloadDialogActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import stubs.UpdateServer;

/** Jobs 38-41: the update check from the sync screen and from settings, the download and its stop. */
@RunWith(RobolectricTestRunner.class)
public class UpdateFromScreensTest extends AppSetup {
    private ShadowNotificationManager notifications;

    @Before
    public void setUpStorage() {
        // Each test starts with storage mounted so the download can proceed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        notifications = Shadows.shadowOf(
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Waits for the update dialog and checks that it offers the update stand-in's version. */
    private Dialog updateDialog() throws Exception {
        // Requires the latest dialog to be showing with a visible OK button, so a hidden or
        // earlier dialog is not mistaken for the update offer.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.ok).isShown());
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(R.id.dlg_message)).getText().toString();
        assertTrue(message, message.contains(UpdateServer.VERSION_NAME));
        assertTrue(message, message.contains(UpdateServer.DESCRIPTION));
        return dialog;
    }

    /** The settings screen's "check update" row, up to its dialog. */
    private Dialog checkFromSettings(String account) throws Exception {
        logIn(app, account);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.check_update_setting).performClick();
        return updateDialog();
    }

    @Test
    public void syncScreenChecksOnItsOwnAndOffersTheNewVersion() throws Exception {
        logIn(app, "upd-auto");
        // No tap: setting the screen up is enough to start the update check.
        Robolectric.buildActivity(DXSyncUI.class).setup();
        updateDialog();
    }

    @Test
    public void settingsCheckOffersTheNewVersionAndOkDownloadsIt() throws Exception {
        checkFromSettings("upd-ok").findViewById(R.id.ok).performClick();
        // The services run until an ACTION_VIEW activity is queued. Peeking leaves it in place for
        // getNextStartedActivity.
        Screens.runServicesUntil(app, () -> {
            Intent next = Shadows.shadowOf(app).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        Intent install = Shadows.shadowOf(app).getNextStartedActivity();
        // The install intent must carry the APK MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installed file must hold exactly the bytes the update server sent.
        assertArrayEquals(UpdateServer.FILE,
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        Notification done = notifications.getNotification(1999);
        assertEquals(app.getString(R.string.statusbar_update_lastevent_title), done.tickerText);
    }

    @Test
    public void stopDialogStopsTheDownload() throws Exception {
        Dialog dialog = checkFromSettings("upd-stop");
        // the download waits at its second progress report until the stop is done
        AutoUpdate autoUpdate = AutoUpdate.getInstance(app, null);
        CountDownLatch stopped = new CountDownLatch(1);
        AtomicInteger reports = new AtomicInteger();
        AtomicInteger results = new AtomicInteger();
        UpdateManager.getInstance(app).setUpdateListener(new UpdateListener() {
            @Override
            public void onProgress(Context context, long bytes, long total) {
                autoUpdate.onProgress(context, bytes, total);
                try {
                    // The second report parks the download thread for up to 20 s until stopped is
                    // counted down. The test stops the download while it is parked there.
                    if (reports.incrementAndGet() == 2) {
                        stopped.await(20, TimeUnit.SECONDS);
                    }
                } catch (InterruptedException e) {
                    // Keeps the interrupt flag set for the download thread after the wait is cut
                    // short.
                    Thread.currentThread().interrupt();
                }
            }

            @Override
            public void onDownloadResult(Context context, String path, boolean success, int code, String message,
                    int property) {
                results.incrementAndGet();
                autoUpdate.onDownloadResult(context, path, success, code, message, property);
            }

            @Override
            public void onDownloadFinished(Context context, String path, long total, long current) {
            }
        });
        dialog.findViewById(R.id.ok).performClick();
        // Waits until the download is parked at its second report.
        Screens.runServicesUntil(app, () -> reports.get() == 2);

        // the progress notification opens the stop dialog
        Notification progress = notifications.getNotification(1999);
        // The progress notice's tap target must be the stop dialog's activity.
        Intent open = Shadows.shadowOf(progress.contentIntent).getSavedIntent();
        assertEquals(StopDownloadDialogActivity.class.getName(), open.getComponent().getClassName());
        Activity stop = Robolectric.buildActivity(StopDownloadDialogActivity.class, open).setup().get();
        // Cancel in the stop dialog stops the download; the notice is then removed.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        Screens.runServicesUntil(app, () -> notifications.getNotification(1999) == null);
        assertTrue(stop.isFinishing());
        // The download thread is released only after the stop has taken effect, so it resumes
        // already stopped.
        stopped.countDown();

        // the download ends without a result: no file, no install
        Thread task = (Thread) Screens.field(Screens.field(UpdateManager.getInstance(app), "downloadService"),
                "task");
        // The download thread is read from the service's private task field. Its end is awaited so
        // the asserts below see its final state.
        await(() -> !task.isAlive());
        // A stopped download must report no result, neither success nor failure.
        assertEquals(0, results.get());
        assertNull(notifications.getNotification(1999));
        // No install activity may be started after a stop.
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }
}
