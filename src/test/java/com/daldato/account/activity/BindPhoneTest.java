package com.daldato.account.activity;

import static com.daldato.account.activity.LoginTest.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.telephony.SmsManager;

import com.daldato.account.net.CloudConnector;
import com.daldato.sync.AppSetup;
import com.daldato.sync.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import stubs.AccountServer;
import stubs.Phone;

/** Job 5, binding the phone from the register-complete screen: MO number, SMS, verification. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest extends AppSetup {

    @Test
    public void bindingTextsTheMoNumberAndThePhoneIsThenVerified() throws Exception {
        String token = signUp(app, "bind-me");
        Intent open = new Intent(app, RegisterCompleteActivity.class)
                .putExtra("account_name", "bind-me").putExtra("account_token", token);
        RegisterCompleteActivity screen = Robolectric.buildActivity(RegisterCompleteActivity.class, open)
                .setup().get();
        screen.findViewById(R.id.button_bind_phone).performClick();

        ShadowSmsManager sms = Shadows.shadowOf(SmsManager.getDefault());
        await(() -> sms.getLastSentTextMessageParams() != null);
        ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
        assertEquals(AccountServer.MO_NUMBER, sent.getDestinationAddress());
        assertTrue(sent.getText().endsWith("," + Phone.IMSI + "," + token));
        // the phone network hands the text to the server
        AccountServer.receiveSms("13300000017", sent.getText());
        await(screen::isFinishing);
        assertEquals(app.getString(R.string.toast_success_upload_sms), ShadowToast.getTextOfLatestToast());
        assertEquals("bind-me", Shadows.shadowOf(screen).getResultIntent().getStringExtra("account_name"));

        // the app checks the binding 15 s after sending
        for (int i = 0; i < 600 && !screen.accountManager.isThisSimBinded(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(screen.accountManager.isThisSimBinded());
        assertEquals(4, screen.accountManager.getStatus());
        assertEquals("13300000017", CloudConnector.getInstance(app).getBoundPhone("bind-me"));
    }
}
