/*
 * Routes messages posted to the main activity. A successful login opens the sync screen, and every
 * message is then passed on to the dialog helper.
 */
package com.daldato.sync;

import android.os.Handler;
import android.os.Message;

import com.daldato.sync.account.SyncAccountManager;

class ActivityHandler extends Handler {

	final mainActivity activity;

	ActivityHandler(mainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void dispatchMessage(Message msg) {
		switch(msg.what){
		case SyncAccountManager.MSG_LOGIN_SUCCEED:
    		activity.openSyncUi();
    		break;
    		
		}
		SyncDialogHelper.handleMessage(msg, activity, activity.handler);
		
	}

}
