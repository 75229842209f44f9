package com.a.a.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.ContentResolver;
import android.os.Build;
import android.provider.Settings;

import com.prilelor.client.api.NebulaClient;
import com.prilelor.client.api.NebulaRequestInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AccountServer;
import stubs.Phone;
import stubs.StandIns;

/** Device registration (device/id, device/key) against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRequestTest {
    static final String BASE = "http://127.0.0.1:" + AccountServer.PORT + "/batman/";

    private Application app;
    private NebulaClient client;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        client = new NebulaClient(BASE);
    }

    private NebulaRequestInfo fetchKey() {
        return DeviceRequest.create().setImei(Phone.IMEI).setSim(Phone.SIM_SERIAL).setOsid(null)
                .setHardware(Build.MODEL).fetchDeviceKey(app, client);
    }

    @Test
    public void deviceIdAndKeyPairAreFetchedAndTheKeySignsUserCalls() {
        NebulaRequestInfo pair = fetchKey();

        String deviceId = Settings.System.getString(app.getContentResolver(), "_@dx");
        assertNotNull(deviceId);
        client.setCredentials(pair);
        UserRequest.register().setName("device-user").setPassword("secret1").execute(client);
        assertEquals(deviceId, AccountServer.lastSigner());
    }

    @Test
    public void anUnknownStoredDeviceIdIsReplacedAndTheKeyFetched() {
        ContentResolver resolver = app.getContentResolver();
        Settings.System.putString(resolver, "_@dx", "unknown-device");

        assertNotNull(fetchKey());
        assertNotEquals("unknown-device", Settings.System.getString(resolver, "_@dx"));
    }

    @Test
    public void aSignedClientCanFetchTheKeyAgain() {
        client.setCredentials(fetchKey());

        assertNotNull(fetchKey());
    }
}
