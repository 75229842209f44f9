package com.daldato.core.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.daldato.core.net.ConnectionProbe;
import com.daldato.report.core.ReportCore;
import com.daldato.sync.utils.ReportStatusUtil;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.Phone;
import stubs.StandIns;
import stubs.StatServer;

/** Usage statistics (job 46): counted events stored, uploaded and retried; device-id tracking. */
@RunWith(RobolectricTestRunner.class)
public class UsageStatsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        StandIns.start();
        StatServer.received.clear();
        StatServer.failing = false;
        // Clears the singletons so a core or queue from an earlier test does not carry over.
        reset();
    }

    /** Drops the statistics singletons left by an earlier test. */
    static void reset() throws Exception {
        ReportStatusUtil.core = null;
        ReportStatusUtil.pendingReports = null;
        // Both classes keep their singleton in a static field named instance.
        for (Class<?> c : new Class<?>[] {ReportCore.class, ConnectionProbe.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of about 10 ms, roughly 5 seconds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private long rows(String store) {
        // Each store has its own database file, stat_ followed by the store name and .db.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("stat_" + store + ".db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.queryNumEntries(db, "events");
        } catch (RuntimeException e) {
            return 0;
        } finally {
            db.close();
        }
    }

    @Test
    public void countedEventIsStoredThenUploadedAndRetriedOnFailure() throws Exception {
        ReportStatusUtil.reportCount(app, "login", 1);
        // A counted event is first stored, not sent.
        await(() -> app.getDatabasePath("stat_r.db").exists() && rows("r") == 1);

        StatServer.failing = true;
        // Starts an upload while the server fails.
        ReportStatusUtil.getCore(app).prepare();
        // the failed attempt is counted, and the batch stays stored for the retry 10 minutes later
        await(() -> app.getSharedPreferences("r", 0).getInt("t", 0) == 1);
        StatServer.failing = false;
        // The failing attempt still reached the server once.
        assertEquals(1, StatServer.received.size());
        assertEquals(1, rows("r"));

        // the fake clock runs on until the retry has sent the batch
        await(() -> {
            // Each poll moves the fake clock on one minute, so 500 polls easily cover a retry ten
            // minutes later.
            ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
            return rows("r") == 0;
        });
        assertEquals(2, StatServer.received.size());
        // The retry carries the counted event. The received text is the failure message if it does
        // not.
        assertTrue(StatServer.received.get(1), StatServer.received.get(1).contains("\"data\":{\"login\":1}"));
    }

    @Test
    public void deviceIdTrackingStoresHashes() throws Exception {
        ReportStatusUtil.initCore(app);
        SharedPreferences h = app.getSharedPreferences("h", 0);
        // Waits for the IMSI hash before reading both values.
        await(() -> !h.getString("c", "").isEmpty());
        // Each id is stored as the Base64 text of the MD5 digest of its UTF-8 bytes.
        assertEquals(md5Base64(Phone.IMEI), h.getString("b", null));
        assertEquals(md5Base64(Phone.IMSI), h.getString("c", null));
    }

    private static String md5Base64(String s) throws Exception {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
    }
}
