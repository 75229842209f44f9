package com.daldato.account.activity;

import static com.daldato.account.activity.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.daldato.sync.AppSetup;
import com.daldato.sync.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

/** Job 4, the sign-up reminder: leaving the form unfinished, dismissing the reminder, its timer. */
@RunWith(RobolectricTestRunner.class)
public class RegisterReminderTest extends AppSetup {

    @Test
    public void leavingSignUpPostsAReminderThatReturnsADayAfterItIsDismissed() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = Shadows.shadowOf(nm);
        ActivityController<RegisterActivity> form = Robolectric.buildActivity(RegisterActivity.class).setup();
        type(form.get(), R.id.reg_name, "remind-me");
        type(form.get(), R.id.reg_password, "secret1");
        // Leaving the form with fields typed in posts a reminder under notification id 1.
        form.pause().stop().destroy();

        Notification reminder = notifications.getNotification(1);
        // The reminder's intent reopens the form with the typed name and password.
        Intent reopen = Shadows.shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(RegisterActivity.class.getName(), reopen.getComponent().getClassName());
        assertEquals("remind-me", reopen.getStringExtra("account_name"));
        assertEquals("secret1", reopen.getStringExtra("password"));

        // dismissed with the form gone: the reminder comes back a day later
        long dismissed = System.currentTimeMillis();
        // Dismissing is done as the system does it: cancel the notification, then fire its
        // deleteIntent.
        nm.cancel(1);
        reminder.deleteIntent.send();
        // Lets the receiver of the delete intent run and set the timer.
        ShadowLooper.idleMainLooper();
        ScheduledAlarm timer = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // The timer fires no sooner than one day after the dismissal.
        assertTrue(timer.getTriggerAtMs() >= dismissed + AlarmManager.INTERVAL_DAY);
        // Robolectric does not fire alarms, so the test sends the timer by hand. The reminder
        // returns and times_notified becomes 1.
        timer.operation.send();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.notification_register_title),
                Shadows.shadowOf(notifications.getNotification(1)).getContentTitle());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("times_notified", 0));

        // the form reopened from the reminder finishes when left; a later plain one stays
        ActivityController<RegisterActivity> reopened = Robolectric.buildActivity(RegisterActivity.class, reopen).setup();
        // A form opened from the reminder finishes as soon as it pauses. A form opened plainly
        // afterwards does not.
        assertTrue(reopened.pause().get().isFinishing());
        assertFalse(Robolectric.buildActivity(RegisterActivity.class).setup().pause().get().isFinishing());
    }
}
