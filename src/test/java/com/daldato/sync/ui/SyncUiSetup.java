package com.daldato.sync.ui;

import com.daldato.account.AccountClient;
import com.daldato.account.net.CloudConnector;
import com.daldato.sync.AppSetup;

import org.robolectric.Robolectric;

/** Logs an account in on the account stand-in (as StartTest does) and opens the sync screen. */
public abstract class SyncUiSetup extends AppSetup {

    protected void login(String name) throws Exception {
        CloudConnector.getInstance(app).fetchString(name, "secret1");
        new AccountClient(app).login(name,
                CloudConnector.getInstance(app).fetchRecord(name, app.getPackageName()).key);
    }

    protected DXSyncUI openSyncUi(String name) throws Exception {
        login(name);
        return Robolectric.buildActivity(DXSyncUI.class).setup().get();
    }
}
