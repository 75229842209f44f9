/*
 * Builds the Intents that drive DC2DMService: shutdown, register and unregister requests go to it
 * through startService, alarms restart it later, and registration results go out as broadcasts to
 * a single app.
 */
package com.daldato.dc2dm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ServiceCommands {

    public static void sendShutdown(Context context) {
        final Intent stopServiceIntent = new Intent("com.daldato.dc2dm.action.SHUTDOWN");
        stopServiceIntent.setClass(context, DC2DMService.class);
        context.startService(stopServiceIntent);
    }

    public static void requestUnregister(Context context, String pkgName) {
        final Intent unregisterIntent = new Intent("com.daldato.dc2dm.action.PERFORM_UNREGISTER");
        unregisterIntent.putExtra("pkgName", pkgName);

        unregisterIntent.setClass(context, DC2DMService.class);
        context.startService(unregisterIntent);
    }
    
    public static void requestRegister(Context context, String apiKey, String pkgName, Bundle ext) {
        final Intent registerIntent = new Intent("com.daldato.dc2dm.action.PERFORM_REGISTER");
        registerIntent.putExtra("apiKey", apiKey);
        registerIntent.putExtra("pkgName", pkgName);
        registerIntent.putExtra("bundle", ext);
        registerIntent.setClass(context, DC2DMService.class);
        context.startService(registerIntent);
    }
    
    public static void scheduleAlarm(Context context, String action, long delayMillis) {
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent restartIntent = new Intent(action);
        restartIntent.setClass(context, DC2DMService.class);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any pending intent for the same action,
        // and AlarmManager.set then replaces an alarm with a matching intent, so at most one alarm
        // per action is pending.
        PendingIntent pi = PendingIntent.getService(context,
                /* requestCode */0,
                restartIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // RTC_WAKEUP uses wall-clock time and wakes the device; for a delayMillis of 60000 the
        // alarm fires about a minute after now, shifted if the clock changes.
        am.set(AlarmManager.RTC_WAKEUP,
                (System.currentTimeMillis() + delayMillis), pi);
    }


    public static void sendRegistrationBroadcast(Context context,
                                                 String packageName,
                                                 int errorCode) {
        final Intent regIntent = new Intent("com.daldato.dc2dm.intent.REGISTRATION");
        regIntent.setPackage(packageName);
        regIntent.putExtra("errorCode", errorCode);
        // Delivery is limited to packageName, and receivers must hold its REGISTER permission,
        // e.g. com.example.app.permission.REGISTER for package com.example.app.
        context.sendBroadcast(regIntent, packageName + ".permission.REGISTER");
    }
}
