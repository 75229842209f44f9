package com.daldato.sync.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.daldato.account.AccountClient;
import com.daldato.account.activity.ChangePasswordActivity;
import com.daldato.sync.AppSetup;
import com.daldato.sync.R;
import com.daldato.sync.SyncManager;
import com.daldato.sync.SyncOperationHandler;
import com.daldato.sync.account.SyncAccountManager;
import com.daldato.sync.push.PushManager;
import com.daldato.sync.worker.SyncRecordStore;
import com.daldato.sync.worker.SyncWorkerFactory;

import java.security.Permission;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSmsManager;

import stubs.AccountServer;
import stubs.PushServer;

/** Jobs 33-37, the settings screen, driven from SettingActivity and SettingSyncActivity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppSetup {

    @After
    public void stopPush() throws Exception {
        // Destroying the push service ends its connection. The wait makes sure no registration
        // carries over into the next test.
        Screens.stopPush();
        await(() -> !PushServer.registered().contains(app.getPackageName()));
    }

    private SettingActivity open(String name) throws Exception {
        // The account is logged in before the screen is built, so the screen reads it when it is
        // created.
        logIn(app, name);
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** The push registration DXSyncUI makes, with its service commands run. */
    private void registerPush() throws Exception {
        PushManager.getInstance().register(app);
        // The connection is made through the service commands, so they are run until the manager
        // reports it connected.
        Screens.runServicesUntil(app, () -> PushManager.getInstance().isConnected());
    }

    @Test
    public void showsTheAccountAndItsOnlineState() throws Exception {
        SettingActivity settings = open("set-online");
        assertEquals("set-online", text(settings, R.id.account_name));
        // Before registerPush the screen must show offline. The later online text is caused by the
        // registration.
        assertEquals(app.getString(R.string.offline), text(settings, R.id.setting_online_text));

        registerPush();
        assertEquals(app.getString(R.string.online), text(settings, R.id.setting_online_text));
    }

    @Test
    public void bindsThePhoneBySms() throws Exception {
        SettingActivity settings = open("set-bind");
        // The binding state arrives from the account server after the screen opens, so it is
        // awaited rather than read once.
        await(() -> text(settings, R.id.password_protect).equals(
                app.getString(R.string.phone_bind_no_binded_phone)));

        settings.findViewById(R.id.bind_password_layout).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        ShadowSmsManager sms = Shadows.shadowOf(SmsManager.getDefault());
        await(() -> sms.getLastSentTextMessageParams() != null);
        // The binding text must go to the account server's MO number.
        assertEquals(AccountServer.MO_NUMBER, sms.getLastSentTextMessageParams().getDestinationAddress());

        // The account server is told it received that text from this phone number, which completes
        // the binding.
        AccountServer.receiveSms("13800000017", sms.getLastSentTextMessageParams().getText());
        // the app asks the account server every 15 s: wait through one more round than await does
        String bound = app.getString(R.string.phone_bind_with_number, "13800000017");
        // 300 rounds of 50 ms give 15 s of idling the main looper. After that, await adds its own
        // bounded wait.
        for (int i = 0; i < 300 && !text(settings, R.id.password_protect).equals(bound); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        await(() -> text(settings, R.id.password_protect).equals(bound));
    }

    @Test
    public void changePasswordOpensItsScreenWithTheAccount() throws Exception {
        SettingActivity settings = open("set-pass");
        // The token is read before the tap so it can be compared with what ChangePasswordActivity
        // receives.
        String token = SyncAccountManager.getInstance(app).getToken();
        settings.findViewById(R.id.change_password_layout).performClick();
        Intent next = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("set-pass", next.getStringExtra("account_name"));
        assertEquals(token, next.getStringExtra("account_token"));
    }

    @Test
    public void syncOptionsAreStoredAndObeyed() throws Exception {
        SettingActivity settings = open("set-sync");
        settings.findViewById(R.id.sync_option_setting).performClick();
        Activity options = Robolectric.buildActivity(SettingSyncActivity.class,
                Shadows.shadowOf(settings).getNextStartedActivity()).setup().get();

        options.findViewById(R.id.setting_sync_contact_layout).performClick();
        assertEquals(app.getString(R.string.setting_sync_manual_sync),
                text(options, R.id.setting_sync_contact_status_text));
        // The tap is stored as option 0 under category 0.
        assertEquals(0, SyncRecordStore.getInstance(app).getCategoryOption(0));
        options.findViewById(R.id.setting_sync_wifi_layout).performClick();
        assertTrue(SyncOperationHandler.getInstance(app, null).loadSetting("setting_wifi_only", false));

        // a change in the contacts leaves the manual type unsynced
        SyncManager.getInstance(app).performSync(0, 2);
        // Performing the sync for that row must leave its worker in state 0.
        assertEquals(0, SyncWorkerFactory.create(0, app, null).getState());
    }

    @Test
    public void deleteNotificationToggles() throws Exception {
        SettingActivity settings = open("set-notify");
        SyncOperationHandler handler = SyncOperationHandler.getInstance(app, null);
        settings.findViewById(R.id.notification_setting).performClick();
        // The default passed to loadSetting is the opposite of the expected value, so the assert
        // fails if nothing was stored.
        assertFalse(handler.loadSetting("setting_notify_deleting", true));
        assertEquals(R.drawable.setting_uncheck, Shadows.shadowOf(settings.findViewById(
                R.id.notification_deleting_status_image).getBackground()).getCreatedFromResId());
        settings.findViewById(R.id.notification_setting).performClick();
        assertTrue(handler.loadSetting("setting_notify_deleting", false));
    }

    @Test
    public void logoutUnregistersPushDropsTheTokenAndEndsTheApp() throws Exception {
        SettingActivity settings = open("set-logout");
        registerPush();
        settings.findViewById(R.id.setting_logout_layout).performClick();
        // Logout calls System.exit, which would end the test JVM. This manager refuses only exit;
        // checkPermission allows everything, including removing the manager again.
        SecurityManager exitBlocker = new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("the test's JVM stays up");
            }
        };
        // The blocker is active only around the OK click. finally removes it even if the click
        // throws.
        System.setSecurityManager(exitBlocker);
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        } finally {
            System.setSecurityManager(null);
        }
        // ShadowProcess records the kill instead of ending the process, so it can be asserted.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertNull(SyncAccountManager.getInstance(app).getToken());
        assertNull(new AccountClient(app).getAccountName());
        // Unregistering runs through the push service's commands, so they are run until the server
        // drops the package.
        Screens.runServicesUntil(app, () -> !PushServer.registered().contains(app.getPackageName()));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
