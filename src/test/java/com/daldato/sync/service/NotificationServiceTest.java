package com.daldato.sync.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.daldato.sync.AppSetup;
import com.daldato.sync.R;
import com.daldato.sync.ui.DXSyncUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

/** Job 26: the recycle-bin notification and clearAll; its slips (call-log label, no count above 0). */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest extends AppSetup {

    private ShadowNotificationManager notifications() {
        return Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void start(Intent intent) {
        // The intent given to buildService is the one onStartCommand receives; the arguments are
        // flags 0 and start id 1.
        Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
    }

    private String shownText() throws Exception {
        // The notice can be posted after startCommand returns, so poll for it under its id,
        // R.string.app_name, before reading it.
        await(() -> notifications().getNotification(R.string.app_name) != null);
        Notification n = notifications().getNotification(R.string.app_name);
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void showsTheRecycleBinNotificationAndClearsIt() throws Exception {
        start(new Intent("com.daldato.sync.notification.delete")
                .putExtra("contact", 2).putExtra("calllog", 3));
        // The text carries both extras in order: the contact count 2, then the call-log count 3.
        assertEquals("本次同步将操作2个联系人,3条通话记录放入回收站", shownText());
        start(new Intent("com.daldato.sync.notification.clearAll"));
        // The count reaching 0 shows that clearAll removed every notice this service posted.
        await(() -> notifications().size() == 0);
    }

    @Test
    public void theNotificationOpensTheSyncScreenWhichEndsWithoutALogin() throws Exception {
        start(new Intent("com.daldato.sync.notification.delete").putExtra("contact", 1));
        shownText();
        // getSavedIntent unwraps the PendingIntent, so the screen starts with exactly what a tap
        // on the notice would send.
        Intent open = Shadows.shadowOf(notifications().getNotification(R.string.app_name).contentIntent)
                .getSavedIntent();
        DXSyncUI ui = Robolectric.buildActivity(DXSyncUI.class, open).setup().get();
        assertTrue(ui.isFinishing());
    }

    private static long liveThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("BackupNotificationService")).count();
    }

    @Test
    public void aDestroyedServiceEndsItsThread() throws Exception {
        // Counted first because threads of that name from earlier services may still be alive; the
        // test waits for the count to return to this number, not to zero.
        long before = liveThreads();
        Robolectric.buildService(NotificationService.class).create().destroy();
        await(() -> liveThreads() == before);
    }

    @Test
    public void aCountPresentButNoneAboveZeroStillPostsTheNotice() throws Exception {
        // The extra is present but holds 0; the notice must still appear.
        start(new Intent("com.daldato.sync.notification.delete").putExtra("contact", 0));
        assertTrue(shownText().startsWith("本次同步将操作"));
    }
}
