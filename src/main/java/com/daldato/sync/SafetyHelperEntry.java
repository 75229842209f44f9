/*
 * Handles the backup broadcast by starting the sync service and running a backup on a new thread,
 * which ends by broadcasting a return code. The backup requests call log, SMS and contact syncs in
 * turn. It then syncs, up to twice more, whichever type still differs from the server before
 * settling on 0 or -1.
 */
package com.daldato.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daldato.sync.utils.StatCollector;

public class SafetyHelperEntry extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.daldato.backup.broadcast.action")) {
			context.startService(new Intent(context, SyncServiceT.class));
			SyncOperationHandler operationHandler = SyncOperationHandler.getInstance(context, null);
			runSyncInBackground(operationHandler, context);
		}
	}

	private void runSyncInBackground(final SyncOperationHandler syncHandler,
			final Context context) {
		// A separate thread keeps the network calls off the receiver's main-thread callback.
		Thread t = new Thread(new SafetyHelperRunnable(this, syncHandler, context));
		t.start();
	}

	final void performBackup(SyncOperationHandler syncHandler,
			Context context) {
		// Starts at 0 for success; any failed step sets -1 and nothing resets it.
		int backupReturnCode = 0;
		syncHandler.checkServerChanges();
		String account = syncHandler.getAccountName(context, null);
		if (account == null) {
			backupReturnCode = -1;
		} else {
			StatCollector.getInstance().setSubType(1, 102, context);
			if (!syncHandler.startCallLogSync(null)) {
				backupReturnCode = -1;
			}
			StatCollector.getInstance().setSubType(2, 102, context);
			if (!syncHandler.startSmsSync(null)) {
				backupReturnCode = -1;
			}
			StatCollector.getInstance().setSubType(0, 102, context);
			if (!syncHandler.startContactSync(null)) {
				backupReturnCode = -1;
			}

			if(backupReturnCode == 0){//backup is OK
				int changed = syncHandler.findChangedType();
				int tryTimes = 1;
				// Example: the first check returns 2, so one SMS sync runs and tryTimes becomes 2.
				// If a recheck still finds a change, one more sync runs, tryTimes reaches 3 and
				// the loop ends with -1.
				while(changed != -1 && tryTimes < 3){
					tryTimes ++;
					switch(changed){
					case 1:
						syncHandler.startCallLogSync(null);
						break;
					case 0:
						syncHandler.startContactSync(null);
						break;
					case 2:
						syncHandler.startSmsSync(null);
						break;
					}
					changed = syncHandler.findChangedType();
				}
				if(changed != -1){
					backupReturnCode = -1;
				}
			}
		}
		sendResultBroadcast(backupReturnCode, context);

	}

	private void sendResultBroadcast(int btReturnCode, Context context) {
		Intent i = new Intent("com.daldato.backup.over.broadcast.action");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("return_code", btReturnCode);
		context.sendBroadcast(i);

	}

}
