/*
 * Answers a status query broadcast with a reply broadcast carrying the current account name and
 * login flag.
 */
package com.daldato.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daldato.sync.account.SyncAccountManager;

public class SynclibBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.daldato.synclib.checkstatus.action")) {
			Intent i = new Intent("com.daldato.synclib.replystatus.action");
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			SyncAccountManager accMgr = SyncAccountManager
					.getInstance(context);
			String acc = accMgr.getAccountName();
			boolean status = accMgr.isLoggedIn();
			
			i.putExtra("name", acc);
			i.putExtra("logined", status);
			// The permission argument limits delivery to receivers that hold it, so the account
			// name does not reach every app.
			context.sendBroadcast(i, "com.daldato.synclib.permission.STATUS");
		}
	}

}
