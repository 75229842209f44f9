package com.daldato.appupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.Phone;
import stubs.StandIns;
import stubs.UpdateServer;

/** The update jobs, through UpdateManager as AutoUpdate calls it, against the update stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest implements CheckUpdateCallback, DownloadCallback, UpdateListener {
    /**
     * Prefix of the service actions; each action name is appended to it.
     */
    private static final String ACTION = "com.daldato.appupdate.intent.";

    private Application app;
    private UpdateManager manager;
    // what the check, UpdateManager and the download service told this test
    private volatile String checkOutcome;
    private volatile String versionName;
    private volatile String description;
    private volatile boolean downloadStarted;
    private volatile int progressCalls;
    private volatile long progressBytes;
    private volatile long progressTotal;
    /**
     * When set, onProgress blocks for up to 10 seconds, which keeps the download running until the
     * latch is released.
     */
    private volatile CountDownLatch holdProgress;
    private volatile Boolean success;
    private volatile String filePath;
    private volatile int code;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every test starts with a fresh singleton that has this test as its listener.
        manager = restart();
    }

    @After
    public void tearDown() {
        // Restores the server's defaults that single tests change, so the next test sees version 2
        // and a server that is up.
        UpdateServer.versionCode = 2;
        UpdateServer.setDown(false);
    }

    @Test
    public void checkFindsNewerVersion() throws Exception {
        check();
        assertEquals("result", checkOutcome);
        assertEquals(UpdateServer.VERSION_NAME, versionName);
        assertEquals(UpdateServer.DESCRIPTION, description);
    }

    @Test
    public void checkWithoutNewerVersionSaysNoUpdate() throws Exception {
        // With the server's version at 1, the check finds nothing newer.
        UpdateServer.versionCode = 1;
        check();
        assertEquals("none", checkOutcome);
    }

    @Test
    public void checkWithServerDownSaysError() throws Exception {
        UpdateServer.setDown(true);
        check();
        assertEquals("error", checkOutcome);
    }

    @Test
    public void downloadReportsProgressAndKeepsCheckedFile() throws Exception {
        manager.download(this);
        // Robolectric records started services without running them. deliver hands the intent to
        // the bound service.
        deliver(nextStarted(ACTION + "DOWNLOAD"));
        await(() -> success != null);
        assertTrue(downloadStarted);
        assertTrue(success);
        assertArrayEquals(UpdateServer.FILE, Files.readAllBytes(new File(filePath).toPath()));
        // More than two calls shows that progress was reported during the download, not only at
        // its end.
        assertTrue(progressCalls > 2);
        assertEquals(UpdateServer.FILE.length, progressBytes);
        assertEquals(UpdateServer.FILE.length, progressTotal);
    }

    @Test
    public void downloadNotMatchingChecksumIsFileError() throws Exception {
        manager.download(this);
        Intent download = nextStarted(ACTION + "DOWNLOAD");
        // A checksum that does not match the served file. The download must end with code 4 and
        // leave no file behind.
        download.putExtra("extra-checksum", "0123456789abcdef0123456789abcdef");
        deliver(download);
        await(() -> success != null);
        assertFalse(success);
        assertEquals(4, code);
        assertEquals(0, new File(PathBuilder.getDownloadPath(app, 0)).list().length);
    }

    @Test
    public void cancelStopsRunningDownload() throws Exception {
        // Holds the download at its first progress report, so the cancel arrives while the task is
        // still running.
        holdProgress = new CountDownLatch(1);
        manager.download(this);
        deliver(nextStarted(ACTION + "DOWNLOAD"));
        await(() -> progressCalls > 0);
        manager.cancelDownload();
        deliver(nextStarted(ACTION + "CANCEL_DOWNLOAD"));
        // Releasing the latch lets the task see the cancel and end.
        holdProgress.countDown();
        await(() -> !manager.downloadService.task.isAlive());
        // A cancelled download reports no result at all.
        assertNull(success);
        assertEquals(0, new File(PathBuilder.getDownloadPath(app, 0)).list().length);
    }

    @Test
    public void networkFailureRetriesUntilCancelled() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        manager.download(this);
        Intent download = nextStarted(ACTION + "DOWNLOAD");
        // An address the download cannot reach, which turns the attempt into a network failure
        // with code 2.
        download.setData(Uri.parse("http://127.0.0.1:1/update/sync-2.apk"));
        deliver(download);
        await(() -> success != null);
        assertEquals(2, code);
        // A network failure schedules a retry alarm instead of giving up.
        assertEquals(ACTION + "DOWNLOAD_RETRY",
                shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getAction());

        manager.cancelDownload();
        // Cancelling also removes the pending retry.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void bootSchedulesCheckWhenIntervalIsSet() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        // With no interval saved, boot schedules nothing.
        assertNull(alarms.getNextScheduledAlarm());

        // Example: start is now plus 24 h and the interval is 1 h, so the alarm is due at start
        // plus 1 h, 25 h from now.
        long start = System.currentTimeMillis() + 24 * 3600 * 1000L;
        app.getSharedPreferences("appupdate", 0).edit().putLong("pref-check-interval", 3600 * 1000L)
                .putLong("pref-check-start", start).commit();
        // A fresh manager reads the new preferences.
        manager = restart();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(start + 3600 * 1000L, alarm.getTriggerAtMs());

        // the alarm's check downloads the version it finds
        deliver(shadowOf(alarm.operation).getSavedIntent());
        // Fails unless the check run by the alarm found version 2 and started a download.
        nextStarted(ACTION + "DOWNLOAD");
    }

    @Test
    public void savedUpdateInfoIsReloadedAfterRestart() throws Exception {
        check();
        manager = restart();
        // The update info saved by the check survives a new singleton.
        assertEquals(UpdateServer.VERSION_NAME, manager.updateInfo.versionName);
    }

    /** A new UpdateManager, as after the app's process starts again, with this test as listener. */
    private UpdateManager restart() throws Exception {
        // Clearing the private singleton field forces getInstance to build a new manager.
        Field instance = UpdateManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        UpdateManager updateManager = UpdateManager.getInstance(app);
        updateManager.setUpdateListener(this);
        return updateManager;
    }

    private void check() throws Exception {
        assertTrue(manager.checkUpdate(this, new ExtraInfo(new ImeiParams(Phone.IMEI), new LocaleParams("zh_CN"))));
        await(() -> checkOutcome != null);
    }

    /** The next intent UpdateManager started with this action (Robolectric only records them). */
    private Intent nextStarted(String action) throws Exception {
        // Up to 1000 tries about 10 ms apart, roughly 10 seconds. Intents with other actions are
        // taken from the queue and dropped.
        for (int i = 0; i < 1000; i++) {
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            } else if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        throw new AssertionError("No " + action + " started");
    }

    /** Hands a started intent to the bound download service, as the system would. */
    private void deliver(Intent intent) throws Exception {
        // The service binds asynchronously, so it may not be there yet.
        await(() -> manager.downloadService != null);
        // Flags 0 and start id 1, as for a first start.
        manager.downloadService.onStartCommand(intent, 0, 1);
    }

    private static void await(BooleanSupplier done) throws Exception {
        // Up to 1000 rounds of idling the main looper and sleeping 10 ms, roughly 10 seconds,
        // before the final assert.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Override
    public void onError() {
        checkOutcome = "error";
    }

    @Override
    public void onNoUpdate() {
        checkOutcome = "none";
    }

    @Override
    public void onResult(int versionCode, String versionName, String description, int priority, Map extraInfo) {
        this.versionName = versionName;
        this.description = description;
        checkOutcome = "result";
    }

    @Override
    public void onDownloadStart() {
        downloadStarted = true;
    }

    @Override
    public void onDownloadFailed() {
        // Clears the start flag, so a failure before the result shows in downloadStarted.
        downloadStarted = false;
    }

    @Override
    public void onProgress(Context context, long currentBytes, long totalBytes) {
        progressBytes = currentBytes;
        progressTotal = totalBytes;
        progressCalls++;
        try {
            if (holdProgress != null) {
                holdProgress.await(10, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set for the download thread.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onDownloadResult(Context context, String filePath, boolean success, int errorCode, String errorMsg,
            int deviceProperty) {
        this.filePath = filePath;
        // The code the tests compare is deviceProperty, not errorCode.
        this.code = deviceProperty;
        this.success = success;
    }

    @Override
    public void onDownloadFinished(Context context, String filePath, long totalBytes, long currentBytes) {
    }
}
