package com.daldato.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.provider.CallLog;
import android.provider.ContactsContract.RawContacts;
import android.provider.Telephony;

import com.daldato.account.activity.LoginActivity;
import com.daldato.account.activity.LoginTest;
import com.daldato.sync.ui.SyncUiSetup;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubs.PimServer;

/** Jobs 24-25: the outside entry points answered by broadcast; the sync service's network watch. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest extends SyncUiSetup {

    /**
     * Set by the receiver on the main looper, which await idles.
     */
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
    public void theSafetyHelperBroadcastSyncsAllTypesAndRepliesZero() throws Exception {
        login("helper-user");
        PimServer.put("helper-user", "contact", new JSONObject("{\"displayName\":\"Bob\",\"firstName\":\"Bob\"}"));
        PimServer.put("helper-user", "calllog", new JSONObject("{\"number\":\"10010\",\"date\":1700000000000,"
                + "\"duration\":7,\"type\":1}"));
        PimServer.put("helper-user", "sms", new JSONObject("{\"address\":\"10086\",\"body\":\"your bill\","
                + "\"date\":1700000500000,\"read\":true,\"type\":1,\"status\":-1}"));
        // A call that exists only on the phone, so the sync has to push it up as well as pull the
        // server's call down.
        ContentValues call = new ContentValues();
        call.put("number", "95555");
        call.put("date", 1700000900000L);
        call.put("duration", 3);
        call.put("type", 2);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        listen("com.daldato.backup.over.broadcast.action");

        app.sendBroadcast(new Intent("com.daldato.backup.broadcast.action"));
        await(() -> reply != null);
        assertEquals(0, reply.getIntExtra("return_code", -1));
        // Only contacts not marked deleted are counted.
        assertEquals(1, count(RawContacts.CONTENT_URI, "deleted=0"));
        // Two calls on each side: the phone's own and the server's.
        assertEquals(2, count(CallLog.Calls.CONTENT_URI, null));
        assertEquals(1, count(Telephony.Sms.CONTENT_URI, null));
        assertEquals(2, PimServer.items("helper-user", "calllog").size());
    }

    @Test
    public void theSynclibStatusBroadcastRepliesWithTheAccountLoggedInOnTheLoginScreen() throws Exception {
        listen("com.daldato.synclib.replystatus.action");
        app.sendBroadcast(new Intent("com.daldato.synclib.checkstatus.action"));
        await(() -> reply != null);
        // The default is true, so this passes only if the reply carries false explicitly.
        assertFalse(reply.getBooleanExtra("logined", true));

        LoginTest.signUp(app, "synclib-user");
        LoginActivity screen = LoginTest.logIn("synclib-user", "secret1");
        await(screen::isFinishing);
        // Cleared so the await below waits for a fresh reply, not the first one.
        reply = null;
        app.sendBroadcast(new Intent("com.daldato.synclib.checkstatus.action"));
        await(() -> reply != null);
        assertEquals("synclib-user", reply.getStringExtra("name"));
        // The default is false, so the extra must be present and true.
        assertTrue(reply.getBooleanExtra("logined", false));
    }

    @Test
    public void whileTheSyncServiceRunsANetworkLossTurnsAutoSyncOff() throws Exception {
        Robolectric.buildService(SyncServiceT.class).create();
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // autoSync is expected to go off once the broadcast reports no active network.
        await(() -> !SyncOperationHandler.getInstance(app, null).autoSync);
    }
}
