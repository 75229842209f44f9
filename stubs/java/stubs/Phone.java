package stubs;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Phone stand-in (not part of the app): what Robolectric's phone lacks, set up by one call that the
 * start and the tests share: granted permissions, a SIM with its IMSI and serial, an IMEI, and the
 * system providers the sync engine reads and writes.
 */
public final class Phone {
    public static final String IMEI = "860000000000017";
    public static final String IMSI = "460030000000017";
    public static final String SIM_SERIAL = "89860300000000000017";

    private Phone() {
    }

    public static void setUp(Application app) {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.POST_NOTIFICATIONS);
        ShadowTelephonyManager tm = Shadows.shadowOf(
                (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        tm.setDeviceId(IMEI);
        tm.setSubscriberId(IMSI);
        tm.setSimSerialNumber(SIM_SERIAL);
        tm.setSimState(TelephonyManager.SIM_STATE_READY);
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setBackgroundDataSetting(true);
        // The platform runs AsyncTasks in parallel for apps that target SDK 12 or lower, as this
        // app does (the account load waits on another task); Robolectric's runtime does not.
        AsyncTask.setDefaultExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The app's data directory at its fixed device path, where AccountClient keeps the login.
        new File("/data/data/" + app.getPackageName()).mkdirs();
        PhoneProvider providers = Robolectric.setupContentProvider(PhoneProvider.class, "sms");
        for (String authority : new String[] {"com.android.contacts", "call_log", "mms-sms"}) {
            ShadowContentResolver.registerProviderInternal(authority, providers);
        }
    }
}
