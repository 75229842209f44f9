package com.daldato.sync.ui;

import android.database.Cursor;
import android.net.Uri;

import com.daldato.sync.AppSetup;

import org.robolectric.Robolectric;

/** Logs an account in (as StartTest does) and opens the sync screen; counts the phone's rows. */
public abstract class SyncUiSetup extends AppSetup {

    protected void login(String name) throws Exception {
        logIn(app, name);
    }

    protected DXSyncUI openSyncUi(String name) throws Exception {
        login(name);
        return Robolectric.buildActivity(DXSyncUI.class).setup().get();
    }

    protected int count(Uri uri, String selection) {
        try (Cursor c = app.getContentResolver().query(uri, null, selection, null, null)) {
            return c.getCount();
        }
    }
}
