package com.daldato.account.activity;

import static com.daldato.account.activity.LoginTest.shown;
import static com.daldato.account.activity.LoginTest.signUp;
import static com.daldato.account.activity.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Telephony;
import android.widget.TextView;

import com.daldato.account.AccountClient;
import com.daldato.sync.AppSetup;
import com.daldato.sync.R;
import com.daldato.sync.SyncOperationHandler;
import com.daldato.sync.account.SyncAccountManager;
import com.daldato.sync.net.NetworkManager;
import com.daldato.sync.mainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubs.PimServer;

/**
 * Job 8, the re-login dialog: the app opens it when the saved account lost its token, and goes on
 * with the token that the dialog stores.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest extends AppSetup {

    @Test
    public void theAppAsksForThePasswordAgainAndSyncsWithTheNewToken() throws Exception {
        signUp(app, "relogin-me");
        // An empty token leaves the account stored without a usable token, which is the state that
        // makes the main screen open the re-login dialog.
        new AccountClient(app).login("relogin-me", "");
        Robolectric.buildActivity(mainActivity.class).setup();
        Intent open = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(LoginDialogActivity.class.getName(), open.getComponent().getClassName());
        LoginDialogActivity dialog = Robolectric.buildActivity(LoginDialogActivity.class, open)
                .setup().get();
        // The dialog comes filled in with the saved account name.
        assertEquals("relogin-me", ((TextView) dialog.findViewById(R.id.login_name)).getText().toString());

        // An empty password is rejected on the spot, so there is no wait.
        type(dialog, R.id.login_password_edit, "");
        dialog.findViewById(R.id.ok_button).performClick();
        assertEquals(app.getString(R.string.error_password_empty),
                shown(dialog, R.id.login_password_status_message));
        type(dialog, R.id.login_password_edit, "secret2");
        dialog.findViewById(R.id.ok_button).performClick();
        // A wrong password needs a server round trip before its message shows.
        await(() -> shown(dialog, R.id.login_password_status_message) != null);
        assertEquals(app.getString(R.string.error_password_not_correct),
                shown(dialog, R.id.login_password_status_message));

        type(dialog, R.id.login_password_edit, "secret1");
        dialog.findViewById(R.id.ok_button).performClick();
        await(dialog::isFinishing);
        // The token returned by the dialog must become the sync manager's token, and the network
        // layer must be ready, before the sync below can run.
        String token = Shadows.shadowOf(dialog).getResultIntent().getStringExtra("authtoken");
        await(() -> token.equals(SyncAccountManager.getInstance(app).getToken())
                && NetworkManager.getInstance(app).isReady());
        // A message placed on the server for this account. The sync has to bring it into the
        // phone's SMS store exactly once.
        PimServer.put("relogin-me", "sms", new JSONObject("{\"address\":\"10086\",\"body\":\"welcome back\","
                + "\"date\":1700000500000,\"read\":true,\"type\":1,\"status\":-1}"));
        assertTrue(SyncOperationHandler.getInstance(app, null).startSmsSync(null));
        assertEquals(1, count(Telephony.Sms.CONTENT_URI, "body='welcome back'"));
    }
}
