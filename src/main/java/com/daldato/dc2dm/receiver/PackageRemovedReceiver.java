/*
 * Reacts to a broadcast whose data URI names a package by asking the push service commands to
 * unregister that package.
 */
package com.daldato.dc2dm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.daldato.dc2dm.ServiceCommands;

public class PackageRemovedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Uri packageInfo = intent.getData();
		// The scheme-specific part of a package URI is the bare package name.
		String packageName = packageInfo.getSchemeSpecificPart();
		ServiceCommands.requestUnregister(context, packageName);
	}

}
