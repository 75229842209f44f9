package com.a.a.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import com.prilelor.client.api.NebulaClient;
import com.prilelor.client.api.NebulaException;
import com.prilelor.client.api.NebulaRequestInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StandIns;

/** User calls (login) through NebulaClient against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserRequestTest {
    private NebulaClient client;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        client = new NebulaClient(DeviceRequestTest.BASE);
    }

    private static int errorCode(UserRequest request, NebulaClient client) {
        try {
            request.execute(client);
            return 200;
        } catch (NebulaException e) {
            return e.getErrorCode();
        }
    }

    @Test
    public void loginWithTheRightPasswordReturnsASessionAndAWrongOneIs565() {
        UserRequest.register().setName("login-user").setPassword("secret1").execute(client);

        NebulaRequestInfo pair = (NebulaRequestInfo) UserRequest.login().setName("login-user")
                .setPassword("secret1").execute(client);
        assertEquals("login-user", UserRequest.info().setSessionKey(pair.key).execute(client));
        assertEquals(565, errorCode(UserRequest.login().setName("login-user").setPassword("wrong12"), client));
    }

    @Test
    public void aReplyLongerThanOneSocketReadArrivesWhole() {
        // execute once shut the connection down before the caller had read the body
        String name = new String(new char[20000]).replace('\0', 'n');
        UserRequest.register().setName(name).setPassword("secret1").execute(client);

        String[] names = (String[]) UserRequest.appListAcc().setType("com.daldato.account").execute(client);
        assertTrue(Arrays.asList(names).contains(name));
    }
}
