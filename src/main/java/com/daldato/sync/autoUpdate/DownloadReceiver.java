/*
 * Broadcast receiver whose onReceive does nothing with the context or intent it is given.
 */
package com.daldato.sync.autoUpdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DownloadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
