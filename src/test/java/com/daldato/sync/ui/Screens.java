package com.daldato.sync.ui;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.daldato.appupdate.UpdateManager;
import com.daldato.dc2dm.DC2DMService;
import com.daldato.sync.AppSetup;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/** Shared steps of the settings and update tests: a logged-in account, and the started services run. */
final class Screens {
    /**
     * Kept across calls so every dc2dm intent reaches one service instance; stopPush destroys it
     * and clears this field.
     */
    private static DC2DMService push;

    private Screens() {
    }

    /**
     * Hands the service intents the app started (Robolectric only records them) to the services:
     * dc2dm's push service, and UpdateManager's bound download service.
     */
    private static void runServices(Application app) {
        Intent intent;
        // Each call takes one intent off the recorded queue, so the loop ends once every started
        // intent has been handed on.
        while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
            // String.valueOf turns a missing action into "null", which matches neither prefix, so
            // such intents are dropped.
            String action = String.valueOf(intent.getAction());
            if (action.startsWith("com.daldato.dc2dm.")) {
                if (push == null) {
                    // Created on the first dc2dm intent only; tests that never use push never
                    // build it.
                    push = Robolectric.setupService(DC2DMService.class);
                }
                push.onStartCommand(intent, 0, 1);
            } else if (action.startsWith("com.daldato.appupdate.")) {
                ((Service) field(UpdateManager.getInstance(app), "downloadService"))
                        .onStartCommand(intent, 0, 1);
            }
        }
    }

    /** Runs the started services and idles the main looper until done holds (bounded). */
    static void runServicesUntil(Application app, BooleanSupplier done) throws InterruptedException {
        // Services are run again on every poll because the work they do can start further
        // services.
        AppSetup.await(() -> {
            runServices(app);
            return done.getAsBoolean();
        });
    }

    /** A field of an app object the tests have no other way to reach. */
    static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            // Lets private fields be read. getDeclaredField looks only at the owner's own class,
            // not its superclasses; a missing name is rethrown unchecked.
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Shuts the push service down (its connection ends), if a test started it. */
    static void stopPush() {
        if (push != null) {
            push.onDestroy();
            push = null;
        }
    }
}
