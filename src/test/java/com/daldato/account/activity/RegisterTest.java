package com.daldato.account.activity;

import static com.daldato.account.activity.LoginTest.shown;
import static com.daldato.account.activity.LoginTest.signUp;
import static com.daldato.account.activity.LoginTest.type;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.CheckBox;

import com.daldato.account.AccountClient;
import com.daldato.sync.AppSetup;
import com.daldato.sync.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** Job 3, sign-up from the login screen's register button against the account stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AppSetup {

    /** Waits for the screen to start its next screen for a result, and returns that intent. */
    static Intent nextForResult(ShadowActivity screen) throws InterruptedException {
        // Peeking first means the waiting does not consume the intent; only the final get takes
        // it.
        await(() -> screen.peekNextStartedActivityForResult() != null);
        return screen.getNextStartedActivityForResult().intent;
    }

    @Test
    public void aTakenNameIsShownAndAFreeOneOpensRegisterComplete() throws Exception {
        signUp(app, "reg-taken");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.button_register).performClick();
        Intent open = nextForResult(Shadows.shadowOf(login));
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class, open).setup().get();

        type(screen, R.id.reg_name, "reg-taken");
        // Focus moves onto the name and then off it, and that is what triggers the taken-name
        // check.
        screen.findViewById(R.id.reg_name).requestFocus();
        screen.findViewById(R.id.reg_password).requestFocus();
        // The check asks the server, so the message appears later.
        await(() -> shown(screen, R.id.reg_name_status_message) != null);
        assertEquals(app.getString(R.string.error_account_duplicated),
                shown(screen, R.id.reg_name_status_message));

        type(screen, R.id.reg_name, "reg-new");
        type(screen, R.id.reg_password, "secret1");
        type(screen, R.id.reg_confirm_password, "secret1");
        ((CheckBox) screen.findViewById(R.id.user_agreement_checkbox)).setChecked(true);
        screen.findViewById(R.id.register).performClick();
        // A successful sign-up opens the complete screen for a result. By then the new account and
        // its token are already stored.
        Intent complete = nextForResult(Shadows.shadowOf(screen));
        assertEquals(RegisterCompleteActivity.class.getName(), complete.getComponent().getClassName());
        assertEquals("reg-new", complete.getStringExtra("account_name"));
        assertEquals("reg-new", new AccountClient(app).getAccountName());
        assertEquals(complete.getStringExtra("account_token"),
                AccountClient.getPref(app, "account_token", null));
    }
}
