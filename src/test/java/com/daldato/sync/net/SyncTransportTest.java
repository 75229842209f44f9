package com.daldato.sync.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.daldato.account.AccountClient;
import com.daldato.account.net.CloudConnector;
import com.daldato.sync.AppSetup;
import com.daldato.sync.response.PimResponse;
import com.daldato.sync.response.ResponseContent;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.PimServer;

/** The sync transport (NetRequestBase as the workers call it), device and session, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SyncTransportTest extends AppSetup {

    /** Registers the account on the account stand-in and logs it in; its session token. */
    private String logIn(String name) throws Exception {
        CloudConnector.getInstance(app).fetchString(name, "secret1");
        String token = CloudConnector.getInstance(app).fetchRecord(name, app.getPackageName()).key;
        new AccountClient(app).login(name, token);
        return token;
    }

    @Test
    public void countVersionPushAndPagedPullOfContacts() throws Exception {
        logIn("pim-contacts");
        NetRequestBase contacts = NetRequestBase.create(0, app);
        assertEquals(-1, contacts.getVersion());

        JSONObject push = new JSONObject("{\"ver\":-1,\"datas\":[{\"op\":1,\"lid\":7,\"name\":\"Ann\"}]}");
        ResponseContent pushed = new PimResponse(contacts.postJson(push), 0).getContent();
        assertEquals(0, pushed.toVersion);
        assertEquals(7, pushed.syncResults[0].localId);
        String id = pushed.syncResults[0].serverId;
        assertEquals("Ann", PimServer.items("pim-contacts", "contact").get(0).getString("name"));

        for (int i = 0; i < 1000; i++) {
            PimServer.put("pim-contacts", "contact", new JSONObject().put("name", "n" + i));
        }
        assertEquals(1001, contacts.getCount());
        assertEquals(1000, contacts.getVersion());

        int pulled = 0;
        int pages = 0;
        String page = null;
        do {
            ResponseContent content = new PimResponse(contacts.fetchPage(-1, 1000, page), 0).getContent();
            assertEquals(1000, content.toVersion);
            pulled += content.count;
            pages++;
            page = content.nextPageNum;
        } while (page != null);
        assertEquals(1001, pulled);
        assertEquals(2, pages);

        ResponseContent fetched = new PimResponse(contacts.postList(new ArrayList<>(Arrays.asList(id))), 0)
                .getContent();
        assertEquals(1, fetched.count);
    }
}
