/*
 * On the boot-completed broadcast, asks the UpdateManager singleton to schedule an update check.
 * Other actions are only logged, and only when debug is on.
 */
package com.daldato.appupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PowerOnReceiver extends BroadcastReceiver {
	/**
	 * Copied once when the class loads, so later changes to AppUpdateConfig.debug have no effect
	 * here.
	 */
	private static final boolean debug = AppUpdateConfig.debug;
	
    @Override
    public void onReceive(final Context context, Intent intent) {
        final String action = intent.getAction();
    
        if (debug) {
			Log.v("PowerOnReceiver", "Receive broadcast, action:" + action);
		}
       
        
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            UpdateManager.getInstance(context).scheduleCheck();
            if (debug) {
            	Log.d("PowerOnReceiver", "Check update scheduled");
            }
        }
    }

}
