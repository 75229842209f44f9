package com.daldato.account.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daldato.account.AccountClient;
import com.daldato.account.net.CloudConnector;
import com.daldato.sync.AppSetup;
import com.daldato.sync.R;
import com.daldato.sync.account.SyncAccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 2, login from the login screen against the account stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppSetup {

    /** Signs a new account up on the account stand-in with password secret1; returns its session key. */
    public static String signUp(Context app, String name) throws Exception {
        // Every account made here gets the password secret1, and the tests type that as the good
        // password.
        CloudConnector server = CloudConnector.getInstance(app);
        server.register(name, "secret1");
        return server.appLogin(name, "secret1", app.getPackageName()).key;
    }

    /**
     * Sets the text directly and leaves focus where it is. Checks that run on a focus change need
     * an explicit requestFocus.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The text of a shown status message, or null while it is hidden. */
    static String shown(Activity screen, int id) {
        TextView view = (TextView) screen.findViewById(id);
        // Returns null while the message is hidden, so callers can poll for non-null.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** Logs in from the login screen; the screen. */
    public static LoginActivity logIn(String name, String password) {
        // Each call builds a fresh login screen, so several attempts in one test share no fields
        // or messages.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(screen, R.id.login_name, name);
        type(screen, R.id.login_password, password);
        // Returns right after the click. Answers from the server come later, so callers wait on
        // the screen.
        screen.findViewById(R.id.button_login).performClick();
        return screen;
    }

    @Test
    public void theGoodPasswordStoresTheAccountAndTheSyncAppLoadsIt() throws Exception {
        signUp(app, "login-ok");
        SyncAccountManager sync = SyncAccountManager.getInstance(app);
        LoginActivity screen = logIn("login-ok", "secret1");
        await(screen::isFinishing);
        // The result intent carries the session key, which must match the stored account_token.
        String token = Shadows.shadowOf(screen).getResultIntent().getStringExtra("session_key");
        assertEquals("login-ok", new AccountClient(app).getAccountName());
        assertEquals(token, AccountClient.getPref(app, "account_token", null));
        // The sync manager picks the account up later and on its own, hence the wait.
        await(() -> "login-ok".equals(sync.getAccountName()));
    }

    @Test
    public void aWrongPasswordAnUnknownNameAndAnEmptyNameShowTheirMessages() throws Exception {
        signUp(app, "login-bad");
        LoginActivity wrong = logIn("login-bad", "secret2");
        await(() -> shown(wrong, R.id.login_password_status_message) != null);
        assertEquals(app.getString(R.string.error_password_not_correct),
                shown(wrong, R.id.login_password_status_message));

        LoginActivity unknown = logIn("login-nobody", "secret1");
        await(() -> shown(unknown, R.id.login_name_status_message) != null);
        assertEquals(app.getString(R.string.error_account_not_exist),
                shown(unknown, R.id.login_name_status_message));

        // A name of only spaces counts as empty. Its message shows at once, with no server call.
        LoginActivity empty = logIn("  ", "secret1");
        assertEquals(app.getString(R.string.error_account_empty),
                shown(empty, R.id.login_name_status_message));
    }
}
