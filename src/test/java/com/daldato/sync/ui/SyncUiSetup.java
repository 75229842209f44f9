package com.daldato.sync.ui;


import com.daldato.sync.AppSetup;

import org.robolectric.Robolectric;

/** Logs an account in (as StartTest does) and opens the sync screen. */
public abstract class SyncUiSetup extends AppSetup {

    protected void login(String name) throws Exception {
        logIn(app, name);
    }

    protected DXSyncUI openSyncUi(String name) throws Exception {
        // The account is logged in before the activity is built, so the screen opens with it.
        login(name);
        return Robolectric.buildActivity(DXSyncUI.class).setup().get();
    }
}
