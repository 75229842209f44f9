package com.daldato.account.activity;

import static com.daldato.account.activity.LoginTest.signUp;
import static com.daldato.account.activity.LoginTest.type;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.daldato.account.AccountClient;
import com.daldato.account.net.CloudConnector;
import com.daldato.sync.AppSetup;
import com.daldato.sync.R;
import com.daldato.sync.account.SyncAccountManager;
import com.prilelor.client.api.NebulaException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Job 7, change password from the sync app's settings against the account stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest extends AppSetup {

    @Test
    public void theNewPasswordReplacesTheOldOneOnTheServer() throws Exception {
        // The session key that signUp returns logs the app in, so the settings entry has an
        // account whose password it can change.
        new AccountClient(app).login("change-me", signUp(app, "change-me"));
        SyncAccountManager.getInstance(app).changePassword(app);
        // changePassword only starts the screen, and Robolectric merely records that, so the test
        // builds the activity from the recorded intent.
        Intent open = Shadows.shadowOf(app).getNextStartedActivity();
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class, open)
                .setup().get();

        type(screen, R.id.old_password_edit, "secret1");
        type(screen, R.id.new_password_edit, "secret2");
        type(screen, R.id.confirm_password_edit, "secret2");
        screen.findViewById(R.id.ok_button).performClick();
        // The toast is read only after the screen has finished.
        await(screen::isFinishing);
        assertEquals(app.getString(R.string.toast_change_password_successful),
                ShadowToast.getTextOfLatestToast());
        CloudConnector server = CloudConnector.getInstance(app);
        // This login must succeed: an exception here fails the test.
        server.appLogin("change-me", "secret2", app.getPackageName());
        try {
            // The old password has to be refused. A login that goes through fails the test, and so
            // does any error code other than 565.
            server.appLogin("change-me", "secret1", app.getPackageName());
            throw new AssertionError("the old password still works");
        } catch (NebulaException e) {
            assertEquals(565, e.getErrorCode());
        }
    }
}
