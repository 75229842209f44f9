package com.daldato.sync;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.HandlerThread;

import com.daldato.account.AccountClient;
import com.daldato.account.net.CloudConnector;
import com.daldato.sync.net.NetworkManager;
import com.daldato.sync.worker.SyncWorkerFactory;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.Timer;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.Phone;
import stubs.StandIns;

/**
 * Shared set-up of the app's tests: the phone and the stand-ins, a fresh account store and fresh
 * app singletons and sync workers for each test, a bounded wait that idles the main looper, a
 * login and a count of the phone's rows; after each test, the app's background work is let end.
 */
public abstract class AppSetup {
    protected Application app;

    @Before
    public void setUpApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Dropped before the store and the phone are set up, so nothing the previous test created
        // is reused.
        resetSingletons();
        // AccountClient keeps the login in the device's fixed data path.
        File store = new File("/data/data/" + app.getPackageName() + "/custom_file");
        if (store.exists()) {
            try (Stream<Path> files = Files.walk(store.toPath())) {
                // Reverse order deletes the children before their directory, because File.delete
                // fails on a non-empty directory. Files.walk includes the store itself, so it goes
                // too.
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        Phone.setUp(app);
        StandIns.start();
    }

    /**
     * Lets the app's background work end before the next test resets what it uses: SyncManager's
     * observers and the sync screen's push retry timer are stopped, then the syncs and the sync
     * screen's threads (which would log in again, or create the next test's singletons before its
     * login) are waited for, bounded.
     */
    @After
    public void stopBackgroundWork() throws Exception {
        // A null owner reads the static field.
        Object manager = field(SyncManager.class, null, "instance");
        if (manager != null) {
            ((HandlerThread) field(SyncManager.class, manager, "observerThread")).quit();
        }
        Object handler = field(SyncOperationHandler.class, null, "instance");
        // The timer may never have been started, so it is checked for null before it is cancelled.
        if (handler != null && field(SyncOperationHandler.class, handler, "reconnectTimer") != null) {
            ((Timer) field(SyncOperationHandler.class, handler, "reconnectTimer")).cancel();
        }
        // Matches the sync workers, the ui package and the two classes, also when they only appear
        // deeper in a thread's stack.
        String busy = "com\\.daldato\\.sync\\.(worker\\..*|ui\\..*|SyncManager|SyncOperationHandler)";
        // Bounded at 300 × 50 ms, about 15 s. The main looper is idled so threads that wait on it
        // can finish. A timeout does not fail the test.
        for (int i = 0; i < 300 && Thread.getAllStackTraces().values().stream().anyMatch(frames ->
                Arrays.stream(frames).anyMatch(f -> f.getClassName().matches(busy))); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        // The fields read here are not public.
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Registers the account on the account stand-in and logs it in, as StartTest does, then waits
     * for the device registration that a sync needs; the session token.
     */
    public static String logIn(Application app, String name) throws Exception {
        CloudConnector.getInstance(app).register(name, "secret1");
        String token = CloudConnector.getInstance(app).fetchAppToken(name, app.getPackageName()).key;
        new AccountClient(app).login(name, token);
        // Bounded at about 15 s, failing with "timed out".
        await(() -> NetworkManager.getInstance(app).isReady());
        return token;
    }

    /** The number of the phone's rows under uri that match selection. */
    protected int count(Uri uri, String selection) {
        try (Cursor c = app.getContentResolver().query(uri, null, selection, null, null)) {
            return c.getCount();
        }
    }

    /** Inserts a row of column/value pairs, as the phone's own apps would. */
    public static Uri insert(Application app, Uri uri, Object... pairs) {
        return app.getContentResolver().insert(uri, values(pairs));
    }

    /** The column/value pairs as a row's values, each value as text. */
    protected static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        // pairs must alternate column name (a String) and value, and have even length. An odd
        // length throws on pairs[i + 1].
        for (int i = 0; i < pairs.length; i += 2) {
            // String.valueOf turns a null value into the text "null", not into an SQL null.
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return values;
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // One more idle runs what the last check posted before the final check.
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Drops every app singleton (a static field holding its own class) and the sync workers, and
     * clears the caches.
     */
    private static void resetSingletons() throws Exception {
        Path classes = Paths.get("target/classes");
        try (Stream<Path> files = Files.walk(classes.resolve("com/daldato"))) {
            // Walks target/classes, so it only sees classes that have been compiled there.
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = classes.relativize(file).toString().replace('/', '.');
                // "com/daldato/sync/SyncManager.class" becomes "com.daldato.sync.SyncManager" once
                // the 6 characters of ".class" are cut. initialize=false keeps static initializers
                // from running just because of this scan.
                Class<?> c = Class.forName(name.substring(0, name.length() - 6), false,
                        AppSetup.class.getClassLoader());
                for (Field f : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive()) {
                        continue;
                    }
                    f.setAccessible(true);
                    // Any non-final static field that c can be assigned to is nulled, including
                    // one typed Object. For SyncWorkerFactory, every non-final static object field
                    // is nulled.
                    if (!Modifier.isFinal(f.getModifiers())
                            && (f.getType().isAssignableFrom(c) || c == SyncWorkerFactory.class)) {
                        f.set(null, null);
                    } else if (Map.class.isAssignableFrom(f.getType())
                            && (f.getName().equals("guards") || f.getName().equals("instances"))) {
                        ((Map<?, ?>) f.get(null)).clear();
                    }
                }
            }
        }
    }
}
