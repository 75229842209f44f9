package com.daldato.sync.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.daldato.account.AccountClient;
import com.daldato.account.activity.MainActivity;
import com.daldato.account.net.CloudConnector;
import com.daldato.sync.AppSetup;
import com.daldato.sync.SyncDialogHelper;
import com.daldato.sync.account.SyncAccountManager;
import com.daldato.sync.backup.BackupOperationHandler;
import com.daldato.sync.response.PimResponse;
import com.daldato.sync.response.ResponseContent;
import com.daldato.sync.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRouteParams;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubs.AccountServer;
import stubs.PimServer;

/** The sync transport (NetRequestBase as the workers call it), device and session, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SyncTransportTest extends AppSetup {

    @Test
    public void countVersionPushAndPagedPullOfContacts() throws Exception {
        logIn(app, "pim-contacts");
        NetRequestBase contacts = NetRequestBase.create(0, app);
        // -1 is the version before anything is stored.
        assertEquals(-1, contacts.getVersion());

        // Pushing from version -1 an item with local id 7. The reply must echo that id next to the
        // server's id.
        JSONObject push = new JSONObject("{\"ver\":-1,\"datas\":[{\"op\":1,\"lid\":7,\"name\":\"Ann\"}]}");
        ResponseContent pushed = new PimResponse(contacts.postJson(push), 0).getContent();
        assertEquals(0, pushed.toVersion);
        assertEquals(7, pushed.syncResults[0].localId);
        String id = pushed.syncResults[0].serverId;
        assertEquals("Ann", PimServer.items("pim-contacts", "contact").get(0).getString("name"));

        for (int i = 0; i < 1000; i++) {
            PimServer.put("pim-contacts", "contact", new JSONObject().put("name", "n" + i));
        }
        // 1 pushed + 1000 put = 1001 items. Each put raises the version by one: 0 + 1000 = 1000.
        assertEquals(1001, contacts.getCount());
        assertEquals(1000, contacts.getVersion());

        int pulled = 0;
        int pages = 0;
        String page = null;
        do {
            // Pages of 1000: 1001 items give a full page and then one of 1. A null nextPageNum
            // ends the loop.
            ResponseContent content = new PimResponse(contacts.fetchPage(-1, 1000, page), 0).getContent();
            assertEquals(1000, content.toVersion);
            pulled += content.count;
            pages++;
            page = content.nextPageNum;
        } while (page != null);
        assertEquals(1001, pulled);
        assertEquals(2, pages);

        // Fetches by the server id the push returned.
        ResponseContent fetched = new PimResponse(contacts.postList(new ArrayList<>(Arrays.asList(id))), 0)
                .getContent();
        assertEquals(1, fetched.count);
    }

    @Test
    public void firstUseRegistersTheDeviceAndItsKeyPairSignsLaterCalls() throws Exception {
        String token = logIn(app, "pim-device");
        NebulaManager nebula = NebulaManager.getInstance(app);
        String deviceId = Settings.System.getString(app.getContentResolver(), "_@dx");
        assertNotNull(deviceId);
        // the pair's key goes to the PIM server as the devicekey
        NetRequestBase.create(1, app).getCount();
        assertTrue(PimServer.query("/calllog/getversion.json").contains("devicekey=" + nebula.getKey()));
        // verify_session goes out signed with the device's pair, with the account's name (S1)
        assertTrue(nebula.registerDevice("pim-device", token));
        assertEquals(deviceId, AccountServer.lastSigner());
        // A session the account server does not know is rejected.
        assertFalse(nebula.registerDevice("pim-device", "no-such-session"));
    }

    @Test
    public void theChosenAccountLogsInWithATokenFromTheAccountServer() throws Exception {
        CloudConnector.getInstance(app).register("pim-session", "secret1");
        SyncAccountManager accounts = SyncAccountManager.getInstance(app);
        accounts.startLogin(app, new Handler(Looper.getMainLooper()), "pim-session");
        await(() -> accounts.getToken() != null);
        assertEquals("pim-session", accounts.getAccountName());
        assertEquals("pim-session", new AccountClient(app).getAccountName());
        // the token is a live session at the PIM server
        assertEquals(-1, NetRequestBase.create(3, app).getVersion());
    }

    @Test
    public void aLoginStateQueryWithoutATokenFetchesOneForTheNextQuery() throws Exception {
        logIn(app, "pim-state");
        SyncAccountManager accounts = SyncAccountManager.getInstance(app);
        // With the token cleared, the first query reports -2 and fetches a token, so the second
        // reports -1.
        accounts.token = null;
        assertEquals(-2, accounts.getLoginState());
        assertEquals(-1, accounts.getLoginState());
    }

    @Test
    public void anExpiredTokenSendsTheAppToRelogin() throws Exception {
        String token = logIn(app, "pim-expired");
        // Reset so this test starts with the flag false.
        SyncDialogHelper.dialogShown = false;
        PimServer.expire(token);
        try {
            // An expired token ends the call in a TimeoutException, opens the account screen for
            // the same name and clears the stored account.
            NetRequestBase.create(0, app).getCount();
            fail();
        } catch (TimeoutException expected) {
        }
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("pim-expired", next.getStringExtra("account_name"));
        assertNull(new AccountClient(app).getAccountName());
    }

    @Test
    public void loginWithAnExpiredStoredTokenOpensTheAccountScreen() throws Exception {
        String token = logIn(app, "pim-stale");
        PimServer.expire(token);
        SyncAccountManager accounts = SyncAccountManager.getInstance(app);
        accounts.startLogin(app, new Handler(Looper.getMainLooper()), "pim-stale");
        // Waits without consuming the intent, so getNextStartedActivity below still sees it.
        await(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backupInitSendsTheSmsAndCallLogFlagsInTheirPlaces() throws Exception {
        logIn(app, "pim-backup");
        // type 2: SMS alone, as the backup screen's choice sends it (contacts 1, SMS 2, call log 4)
        BackupOperationHandler.getInstance(app, new Handler(Looper.getMainLooper()))
                .performBackup(2, 0, "b");
        JSONObject init = new JSONObject(PimServer.received("/pimlogic/backup/init.json"));
        assertTrue(init.getBoolean("hasSms"));
        assertFalse(init.getBoolean("hasCalllog"));
    }

    @Test
    public void theProxyRebindReachesTheDeviceClient() throws Exception {
        NebulaManager nebula = NebulaManager.getInstance(app);
        // The device client is only inspected once connected.
        await(nebula::isConnected);
        // as ConnectivityChangeReceiver does on a new connection (Robolectric's Proxy.getHost is null)
        NetworkUtil.bindAccountHost(app, nebula.getClient(), new HttpHost("10.0.0.172", 80));
        assertEquals("10.0.0.172", ConnRouteParams.getDefaultProxy(
                nebula.getClient().getHttpClient().getParams()).getHostName());
    }
}
