package com.daldato.sync;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.Phone;
import stubs.StandIns;

/**
 * Shared set-up of the app's tests: the phone and the stand-ins, a fresh account store and fresh
 * app singletons for each test, and a bounded wait that idles the main looper.
 */
public abstract class AppSetup {
    protected Application app;

    @Before
    public void setUpApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resetSingletons();
        // AccountClient keeps the login in the device's fixed data path.
        File store = new File("/data/data/" + app.getPackageName() + "/custom_file");
        if (store.exists()) {
            try (Stream<Path> files = Files.walk(store.toPath())) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        Phone.setUp(app);
        StandIns.start();
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Drops every app singleton (a static field holding its own class) and clears the caches. */
    private static void resetSingletons() throws Exception {
        Path classes = Paths.get("target/classes");
        try (Stream<Path> files = Files.walk(classes.resolve("com/daldato"))) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = classes.relativize(file).toString().replace('/', '.');
                Class<?> c = Class.forName(name.substring(0, name.length() - 6), false,
                        AppSetup.class.getClassLoader());
                for (Field f : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive()) {
                        continue;
                    }
                    f.setAccessible(true);
                    if (!Modifier.isFinal(f.getModifiers()) && f.getType().isAssignableFrom(c)) {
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
