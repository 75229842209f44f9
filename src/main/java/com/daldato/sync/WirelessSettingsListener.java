/*
 * Dialog button listener that closes the dialog and opens the system wireless settings screen, so
 * a network can be turned on.
 */
package com.daldato.sync;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class WirelessSettingsListener implements DialogInterface.OnClickListener {
	final mainActivity activity;

	WirelessSettingsListener(mainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		activity.startActivity(intent);
	}
}
