package com.daldato.sync.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Telephony;
import android.telephony.SmsManager;

import com.daldato.dc2dm.DC2DMService;
import com.daldato.dc2dm.RegistrationStore;
import com.daldato.dc2dm.ServiceCommands;
import com.daldato.sync.AppSetup;
import com.daldato.sync.response.PushResponse;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.PimServer;
import stubs.PushServer;

/** Push jobs through PushManager and the dc2dm receivers, against the push server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushManagerTest extends AppSetup {
    private static final String PKG = "com.daldato.sync";

    private final List<Message> heard = new ArrayList<>();
    private DC2DMService service;
    private PushManager manager;

    @Before
    public void setUp() throws Exception {
        service = Robolectric.setupService(DC2DMService.class);
        manager = PushManager.getInstance();
        manager.initialize(app);
        // Each message is copied, because the looper recycles the original after dispatch.
        manager.attachHandler(new Handler(Looper.getMainLooper(), msg -> heard.add(Message.obtain(msg))));
    }

    @After
    public void tearDown() throws Exception {
        service.onDestroy();
        // Registrations are waited out so the next test starts with none on the push server.
        awaitPush(() -> PushServer.registered().isEmpty());
    }

    @Test
    public void registerReachesServerAndAppHearsResult() throws Exception {
        manager.register(app);
        awaitPush(() -> heard(10));
        assertTrue(manager.isConnected());
        assertTrue(PushServer.registered().contains(PKG));
    }

    @Test
    public void pushedMessageReachesAttachedHandler() throws Exception {
        registerAndWait();
        assertTrue(PushServer.push(PKG, "{\"type\":\"newVersion\",\"newVersion\":{\"ver\":7,\"name\":\"Sms\"}}"));
        awaitPush(() -> heard(12));
        PushResponse response = (PushResponse) heard.get(heard.size() - 1).obj;
        assertEquals(7, response.newVersion.ver);
        // The name "Sms" arrives as type 2.
        assertEquals(2, response.newVersion.type);
    }

    @Test
    public void pushedNewVersionSyncsItsTypeIntoThePhone() throws Exception {
        logIn(app, "push-sms");
        registerAndWait();
        PimServer.put("push-sms", "sms", new JSONObject("{\"address\":\"10086\",\"body\":\"pushed\","
                + "\"date\":1700000500000,\"read\":true,\"type\":1,\"status\":-1}"));
        // With no handler attached, the push itself has to drive the sync into the phone.
        manager.attachHandler(null);
        assertTrue(PushServer.push(PKG, "{\"type\":\"newVersion\",\"newVersion\":{\"ver\":1,\"name\":\"Sms\"}}"));
        awaitPush(() -> count(Telephony.Sms.CONTENT_URI, "body='pushed'") == 1);
    }

    @Test
    public void pushedSendSmsIsSentAndTextThatIsNotJsonIsDropped() throws Exception {
        registerAndWait();
        assertTrue(PushServer.push(PKG, "not json"));
        awaitPush(() -> heard(12));
        assertTrue(PushServer.push(PKG, "{\"type\":\"sendSms\",\"sendSms\":{\"addresses\":[\"10010\"],"
                + "\"body\":\"call me\",\"simId\":0}}"));
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        awaitPush(() -> sms.getLastSentTextMessageParams() != null
                && "10010".equals(sms.getLastSentTextMessageParams().getDestinationAddress()));
        assertEquals("call me", sms.getLastSentTextMessageParams().getText());
    }

    @Test
    public void unregisterRemovesRegistration() throws Exception {
        registerAndWait();
        manager.unregister(app);
        // Both the server and the local store must drop the package.
        awaitPush(() -> !PushServer.registered().contains(PKG) && !RegistrationStore.getInstance(app).isRegistered(PKG));
        assertTrue(manager.isUnregisterPending());
        assertTrue(heard(11));
    }

    @Test
    public void removedPackageIsUnregistered() throws Exception {
        ServiceCommands.requestRegister(app, "key", "com.example.removed", null);
        awaitPush(() -> PushServer.registered().contains("com.example.removed"));
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.removed"));
        // Robolectric files manifest receivers under their actions only and so drops intents with
        // data: hand the intent to the receivers the manifest declares for it
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(removed)) {
            receiver.onReceive(app, removed);
        }
        awaitPush(() -> !PushServer.registered().contains("com.example.removed")
                && !RegistrationStore.getInstance(app).isRegistered("com.example.removed"));
    }

    @Test
    public void reconnectsAfterNetworkChange() throws Exception {
        registerAndWait();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // the receiver shuts the connection down and sets an alarm to connect again
        awaitPush(() -> !PushServer.registered().contains(PKG));
        // Firing the scheduled alarm by hand stands for the reconnect timer.
        shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
        // the session resumes with its key: the server's registration is back in force
        awaitPush(() -> PushServer.registered().contains(PKG));
    }

    private void registerAndWait() throws Exception {
        manager.register(app);
        awaitPush(() -> manager.isConnected());
    }

    private boolean heard(int what) {
        return heard.stream().anyMatch(msg -> msg.what == what);
    }

    /** Runs the DC2DMService commands the app started and idles the main looper until done. */
    private void awaitPush(BooleanSupplier done) throws InterruptedException {
        // Bounded at 500 × 20 ms, about 10 s. Started commands are not run by Robolectric, so each
        // round hands every queued intent to the one service, using the round as its start id.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Intent command;
            while ((command = shadowOf(app).getNextStartedService()) != null) {
                service.onStartCommand(command, 0, i);
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
