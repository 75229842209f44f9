package com.daldato.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.daldato.sync.ui.SyncUiSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Jobs 24-25: the outside entry points answered by broadcast; the sync service's network watch. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest extends SyncUiSetup {

    private Intent reply;

    private void listen(String action) {
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reply = intent;
            }
        }, new IntentFilter(action));
    }

    @Test
    public void theSynclibStatusBroadcastRepliesWithTheAccount() throws Exception {
        login("synclib-user");
        listen("com.daldato.synclib.replystatus.action");
        app.sendBroadcast(new Intent("com.daldato.synclib.checkstatus.action"));
        await(() -> reply != null);
        assertEquals("synclib-user", reply.getStringExtra("name"));
        assertTrue(reply.getBooleanExtra("logined", false));
    }

    @Test
    public void whileTheSyncServiceRunsANetworkLossTurnsAutoSyncOff() throws Exception {
        Robolectric.buildService(SyncServiceT.class).create();
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> !SyncOperationHandler.getInstance(app, null).autoSync);
    }
}
