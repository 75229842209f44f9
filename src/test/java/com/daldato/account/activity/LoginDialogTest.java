package com.daldato.account.activity;

import static com.daldato.account.activity.LoginTest.shown;
import static com.daldato.account.activity.LoginTest.signUp;
import static com.daldato.account.activity.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.daldato.account.AccountClient;
import com.daldato.account.TypedName;
import com.daldato.sync.AppSetup;
import com.daldato.sync.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 8, the re-login dialog that AccountClient offers when the saved account lost its token. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest extends AppSetup {

    @Test
    public void theDialogAsksForThePasswordAgainAndStoresTheNewToken() throws Exception {
        signUp(app, "relogin-me");
        AccountClient client = new AccountClient(app);
        client.login("relogin-me", "");
        TypedName account = new TypedName("relogin-me", "com.daldato.account");
        Intent open = client.getAuthToken(account, "com.daldato.account").getParcelable("intent");
        assertEquals(LoginDialogActivity.class.getName(), open.getComponent().getClassName());
        LoginDialogActivity dialog = Robolectric.buildActivity(LoginDialogActivity.class, open)
                .setup().get();
        assertEquals("relogin-me", ((TextView) dialog.findViewById(R.id.login_name)).getText().toString());

        type(dialog, R.id.login_password_edit, "secret2");
        dialog.findViewById(R.id.ok_button).performClick();
        await(() -> shown(dialog, R.id.login_password_status_message) != null);
        assertEquals(app.getString(R.string.error_password_not_correct),
                shown(dialog, R.id.login_password_status_message));

        type(dialog, R.id.login_password_edit, "secret1");
        dialog.findViewById(R.id.ok_button).performClick();
        await(dialog::isFinishing);
        String token = Shadows.shadowOf(dialog).getResultIntent().getStringExtra("authtoken");
        Bundle again = client.getAuthToken(account, "com.daldato.account");
        assertTrue(again.getBoolean("booleanResult"));
        assertEquals(token, again.getString("authtoken"));
    }
}
