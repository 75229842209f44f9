package com.daldato.account.activity;

import static com.daldato.account.activity.LoginTest.shown;
import static com.daldato.account.activity.LoginTest.signUp;
import static com.daldato.account.activity.LoginTest.type;
import static com.daldato.account.activity.RegisterTest.nextForResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.daldato.account.AccountClient;
import com.daldato.account.net.CloudConnector;
import com.daldato.sync.AppSetup;
import com.daldato.sync.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.AccountServer;
import stubs.Phone;

/** Job 6, forgot password: from the login screen to the reset screen, code, reset, logged in. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest extends AppSetup {

    @Test
    public void theCodeSentToTheBoundPhoneResetsThePasswordAndLogsIn() throws Exception {
        // The server gets this message before the reset starts, which binds the phone to the new
        // account. The message text is used exactly as given.
        AccountServer.receiveSms("13300000018",
                "133,device," + Phone.IMSI + "," + signUp(app, "forgot-me"));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_name, "forgot-me");
        login.findViewById(R.id.retrieve_password).performClick();
        // The login screen opens the reset screen for a result. Further down, that result is
        // handed back to the login screen by hand.
        Intent open = nextForResult(Shadows.shadowOf(login));
        RetrievePasswordActivity screen = Robolectric.buildActivity(RetrievePasswordActivity.class, open)
                .setup().get();

        screen.findViewById(R.id.button_get_code).performClick();
        // The first dialog is a progress dialog. The test waits for it to give way to the
        // confirmation dialog, then confirms sending the code.
        await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once this toast shows, the server holds a recovery code for the account.
        await(() -> app.getString(R.string.toast_send_code_successful).equals(ShadowToast.getTextOfLatestToast()));

        // The server reports the code it sent, so the test types the real one.
        type(screen, R.id.recover_code_box, AccountServer.recoveryCode("forgot-me"));
        type(screen, R.id.new_password, "secret9");
        type(screen, R.id.new_confirm_password, "secret9");
        screen.findViewById(R.id.finish_and_login).performClick();
        await(screen::isFinishing);
        Intent result = Shadows.shadowOf(screen).getResultIntent();
        // Robolectric does not deliver activity results. Passing RESULT_OK with the reset screen's
        // intent is what makes the login screen store the account and finish.
        Shadows.shadowOf(login).receiveResult(open, Activity.RESULT_OK, result);
        assertTrue(login.isFinishing());
        assertEquals("forgot-me", new AccountClient(app).getAccountName());
        // The stored token must be the session key that the reset screen returned.
        assertEquals(result.getStringExtra("session_key"), AccountClient.getPref(app, "account_token", null));
        // Throws if the new password is not accepted.
        CloudConnector.getInstance(app).appLogin("forgot-me", "secret9", app.getPackageName());
    }

    @Test
    public void aShortNewPasswordShowsTheNewPasswordMessage() throws Exception {
        RetrievePasswordActivity screen = Robolectric.buildActivity(RetrievePasswordActivity.class)
                .setup().get();
        type(screen, R.id.recover_code_box, "123456");
        // Five characters fail the length check before any request is made, so the message is read
        // without waiting.
        type(screen, R.id.new_password, "abc12");
        type(screen, R.id.new_confirm_password, "abc12");
        screen.findViewById(R.id.finish_and_login).performClick();
        assertEquals(app.getString(R.string.error_new_password_too_short),
                shown(screen, R.id.new_password_status_message));
    }
}
