/*
 * Keeps one shared instance that fronts account, sync and push work for the app. Sync types are
 * numbered 0 for contacts, 1 for call log and 2 for SMS. Per-type calls build a SyncController
 * through the worker factory and delegate to it, while account calls go to the account manager
 * singleton. Local counts come from the record store, and remote counts come from a per-type
 * network request whose result is recorded in the store. A login token and flag are kept in
 * memory, push re-registration is retried on a timer up to 20 times, and per-account boolean
 * settings live in shared preferences named after the account.
 */
package com.daldato.sync;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.daldato.sync.account.SyncAccountManager;
import com.daldato.sync.net.ApiException;
import com.daldato.sync.net.CalllogSyncRequest;
import com.daldato.sync.net.ContactSyncRequest;
import com.daldato.sync.net.NebulaManager;
import com.daldato.sync.net.NetRequestBase;
import com.daldato.sync.net.SmsSyncRequest;
import com.daldato.sync.push.PushManager;
import com.daldato.sync.utils.NotificationUtil;
import com.daldato.sync.utils.ReportStatusUtil;
import com.daldato.sync.worker.SyncController;
import com.daldato.sync.worker.SyncRecordStore;
import com.daldato.sync.worker.SyncWorkerFactory;

import java.util.Timer;

public class SyncOperationHandler {

	/**
	 * Opened once, for the account current at first use by saveSetting or loadSetting, and reused
	 * afterwards.
	 */
	private SharedPreferences prefs = null;
	/**
	 * Counts push re-registrations made by ensurePushConnected; capped at 20, and reset to 0 when
	 * no reconnect is wanted or by resetRetries.
	 */
	private int reconnectAttempts = 0;
	/**
	 * Recreated on each reconnect attempt to run a PeriodicSyncTask after 30 seconds.
	 */
	private Timer reconnectTimer;
	/**
	 * Receives worker callbacks; replaced by getInstance when a non-null handler is passed, or
	 * taken from a start method's callback only while still null.
	 */
	private Handler handler;
	private Context context;
	/**
	 * Set by loadToken once a non-empty token is fetched; clearSession and logout clear it
	 * together with the token.
	 */
	private boolean loggedIn = false;
	private String token;
	private SyncRecordStore syncStatus;
	private boolean running = false;
	/**
	 * Set by pauseSync; while true, ensurePushConnected resets retries instead of re-registering.
	 */
	private boolean paused = false;
	/**
	 * When false, ensurePushConnected resets retries instead of re-registering.
	 */
	public boolean autoSync = true;
	private static SyncOperationHandler instance;
	private NebulaManager syncSession;

	/**
	 * Calls the account manager's getInstance with the handler before any other use; the record
	 * store is fetched once and kept.
	 */
	public SyncOperationHandler(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		SyncAccountManager.getInstance(context, this.handler);
		syncStatus = SyncRecordStore.getInstance(context);
	}

	/**
	 * Creates the single instance lazily under the class lock. Later calls with a non-null context
	 * or handler replace the stored ones, while null arguments leave them unchanged, so
	 * SafetyHelperEntry can pass a null handler without dropping one set elsewhere.
	 */
	public synchronized static SyncOperationHandler getInstance(Context context, Handler handler) {
		if (instance == null) {
			instance = new SyncOperationHandler(context, handler);
		}
		if (context != null) {
			instance.setContext(context);
		}
		if (handler != null) {
			instance.handler = handler;
		}
		return instance;
	}

	public void setContext(Context context){
		this.context = context;
	}

	public void clearSession() {
		loggedIn = false;
		token = null;
		if (syncSession != null) {
			syncSession.refreshClient();
		}
	}

	/**
	 * Counts records on the device for a type; an unknown type id yields 0.
	 */
	public int getLocalCount(int typeId) {
		int count = 0;
		switch (typeId) {
		case 0:
			count = syncStatus.countRawContacts();
			break;
		case 1:
			count = syncStatus.countSystemCallLogs();
			break;
		case 2:
			count = syncStatus.countSystemSms();
			break;
		}
		return count;
	}

	/**
	 * With quick true, the count is fetched from the server and recorded; otherwise it is read
	 * from the record store's category level. Unknown types yield 0.
	 */
	public int getChangeCount(int typeId, boolean quick) {
		int count = 0;
		switch (typeId) {
		case 0:
			count = queryContactCount(quick);
			break;
		case 1:
			count = queryCallLogCount(quick);
			break;
		case 2:
			count = querySmsCount(quick);
			break;
		}
		return count;
	}

	private int queryCallLogCount(boolean quick) {
		int count;
		if (!quick) {
			count = syncStatus
					.getCategoryLevel(1);
		} else {
			// Only a count of 0 or more is recorded; a server error maps to -1, which differs from
			// any non-negative local count.
			CalllogSyncRequest calllogSyncRequest = (CalllogSyncRequest) NetRequestBase
					.create(1, context);
			try {
				count = calllogSyncRequest.getCount();
				if (count > -1) {
					syncStatus.setLastSyncCode(1,
							count);
				}
			} catch (ApiException e) {
				Log.e("DXSyncOperationHandler", e.toString());
				count = -1;
			}
		}
		return count;
	}

	private int queryContactCount(boolean quick) {
		int count;
		if (!quick) {
			count = syncStatus
					.getCategoryLevel(0);
		} else {
			ContactSyncRequest contactSyncRequest = (ContactSyncRequest) NetRequestBase
					.create(0, context);
			try {
				count = contactSyncRequest.getCount();
				if (count > -1) {
					syncStatus.setLastSyncCode(
							0, count);
				}
			} catch (ApiException e) {
				count = -1;
			}
		}
		return count;
	}

	private int querySmsCount(boolean quick) {
		int count;
		if (!quick) {
			count = syncStatus.getCategoryLevel(2);
		} else {
			SmsSyncRequest smsSyncRequest = (SmsSyncRequest) NetRequestBase
					.create(2, context);
			try {
				count = smsSyncRequest.getCount();
				if (count > -1) {
					syncStatus.setLastSyncCode(2,
							count);
				}
			} catch (ApiException e) {
				Log.e("DXSyncOperationHandler", e.toString());
				count = -1;
			}
		}
		return count;
	}

	public boolean isContactSyncing() {
		return isSyncing(0);
	}

	/**
	 * Each check builds a fresh controller through the factory with no handler and asks it for its
	 * state.
	 */
	private boolean isSyncing(int type){
		return SyncWorkerFactory.create(type, context, null).isRunning();
	}
	
	public boolean isCallLogSyncing() {
		return isSyncing(1);
	}

	public boolean isSmsSyncing() {
		return isSyncing(2);
	}

	public final int getSyncCount(int type) {
		SyncController worker = SyncWorkerFactory.create(type, context, null);
		return worker.getState();
	}

	public boolean hasPendingChanges(int type) {
		return SyncWorkerFactory.create(type, context, null).isPaused();
	}

	public long getLastSyncTime(int typeId) {
		return syncStatus.getCategoryTimestamp(typeId);
	}

	/**
	 * Compares the server's contact version with the stored contact category state. It returns 1
	 * when they differ, 0 when they are equal, and -2 if the request fails.
	 */
	public int checkServerChanges() {
		ContactSyncRequest contactSyncRequest = (ContactSyncRequest) NetRequestBase
				.create(0, context);
		int version;
		try {
			version = contactSyncRequest.getVersion();
		} catch (ApiException e) {
			Log.e("DXSyncOperationHandler", e.toString());
			return -2;
		}
		int savedVersion = syncStatus
				.getCategoryState(0);
		return savedVersion != version ? 1 : 0;
	}

	/**
	 * Returns the index in SyncConstants.syncTypes of the first type whose device count differs
	 * from the live server count, or -1 when all match. Each step makes a network call. Example: a
	 * local count of 120 against a server count of 118 returns that type's index at once, and
	 * later types are not queried.
	 */
	public int findChangedType() {
		for (int i = 0, size = SyncConstants.syncTypes.length; i < size; i++) {
			int local = getLocalCount(SyncConstants.syncTypes[i]);
			int remote = getChangeCount(SyncConstants.syncTypes[i], true);
			if (local != remote) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Returns true when an account exists, after giving a type 0 controller the account and the
	 * shared handler. With no account, no controller is built and false is returned. The callback
	 * only takes effect when no handler is set yet.
	 */
	public boolean startContactSync(Handler callback) {
		// The counter is reported on every call, even when no account is found.
		ReportStatusUtil.reportCount(context, "manual-con", 1);
		if (handler == null) {
			handler = callback;
		}
		SyncAccountManager mgr = SyncAccountManager.getInstance(context);
		Account acc = mgr.getAccount();
		boolean readyForSync = false;
		if (acc != null) {
			SyncController worker = SyncWorkerFactory.create(0, context,
					handler);
			worker.setAccount(acc);
			worker.cancel();
			readyForSync = true;
		}
		return readyForSync;
	}

	/**
	 * Same flow as startContactSync, for type 2 with its own counter name.
	 */
	public boolean startSmsSync(Handler callback) {
		ReportStatusUtil.reportCount(context, "manual-mms", 1);
		if (handler == null) {
			handler = callback;
		}
		SyncAccountManager mgr = SyncAccountManager.getInstance(context);
		boolean readyForSync = false;
		if (mgr.getAccount() != null) {
			SyncController worker = SyncWorkerFactory.create(2, context,
					handler);
			worker.setAccount(mgr.getAccount());
			worker.cancel();
			readyForSync = true;
		}
		return readyForSync;
	}

	/**
	 * An async method call to start the calllog sync process. It receives the
	 * appropriate callbacks while it runs.
	 */
	public boolean startCallLogSync(Handler callback) {
		// Same flow as startContactSync, for type 1 with its own counter name.
		ReportStatusUtil.reportCount(context, "manual-cl", 1);
		if (handler == null) {
			handler = callback;
		}
		SyncAccountManager mgr = SyncAccountManager.getInstance(context);
		boolean readyForSync = false;
		if (mgr.getAccount() != null) {
			SyncController worker = SyncWorkerFactory.create(1, context,
					handler);
			worker.setAccount(mgr.getAccount());
			worker.cancel();
			readyForSync = true;
		}
		return readyForSync;
	}

	/**
	 * cancel the sync of {@code typeId}
	 */
	public void cancelSync(int typeId) {
		// Uses pause on a fresh controller built by the factory with no handler.
		SyncController syncController = SyncWorkerFactory.create(typeId, context, null);
		syncController.pause();
	}

	/**
	 * start the sync of the given type: a running sync is resumed, otherwise a full sync runs on
	 * the calling thread
	 * 
	 * @param type
	 *            the type to be sync
	 */
	public boolean startTypeSync(int type, Handler callback) {
		// An already running controller is resumed; otherwise it is only given the account.
		// Returns false without touching any controller when no account exists.
		if (handler == null) {
			handler = callback;
		}
		SyncAccountManager manager = SyncAccountManager.getInstance(context);
		Account account = manager.getAccount();
		if (account != null) {
			SyncController worker = SyncWorkerFactory.create(type, context, null);
			if (worker.isRunning()) {
				worker.resume();
			} else {
				worker.setAccount(account);
			}
			return true;
		}
		return false;
	}

	/**
	 * Unregisters push, then starts the main activity, passing the state as the account_name extra
	 * only when it is non-empty.
	 */
	public void openMainActivity(Context buildcontx, String state) {
		PushManager.getInstance().unregister(buildcontx);
		Intent i = new Intent(buildcontx, mainActivity.class);
		// NEW_TASK is needed because the given context may not be an activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (!TextUtils.isEmpty(state)) {
			i.putExtra("account_name", state);
		}
		Log.d("DXSyncOperationHandler", "Start Acitvity with Intent: " + i);
		buildcontx.startActivity(i);
	}

	public final boolean isLoggedIn(Context context) {
		return SyncAccountManager.getInstance(context).reloginNeeded;
	}

	public final void shutdownAccount(Context context) {
		SyncAccountManager.getInstance(context).resetRelogin();
	}

	public void setAccountName(Context context, String name) {
		SyncAccountManager mgr = SyncAccountManager.getInstance(context);
		mgr.launchAccountIntent(context, name);
	}

	/**
	 * Starts an account load only when the manager is not already loading, so repeated calls do
	 * not start a second load.
	 */
	public void connectAccount(Context context, Handler callback) {
		SyncAccountManager mgr = SyncAccountManager.getInstance(context, callback);
		if (!mgr.loadingAccounts) {
			mgr.startAccountLoad(context, callback, null);
		}
	}

	public AsyncTask startAsyncSync(Context context, Handler callback) {
		SyncAccountManager mgr = SyncAccountManager.getInstance(context);
		return  mgr.startLoadAccounts(context, callback);
	}

	public void refreshAccount(Context context){
		SyncAccountManager.getInstance(context).refreshToken(context);
	}
	
	public boolean isAccountConnected(Context context) {
		SyncAccountManager mgr = SyncAccountManager.getInstance(context);
		return mgr.loadingAccounts;
	}

	public void clearAccountCache() {
		SyncAccountManager.getInstance(context).accountNames = null;
	}

	/**
	 * clear all data so that we can perform a logout
	 */
	public int logout(Context context) {
		// Clears push registration, the in-memory session, the account and the stored sync
		// records, in that order, before ending the process.
		PushManager.getInstance().unregister(this.context);
		loggedIn = false;
		token = null;
		SyncAccountManager.getInstance(context).logout(context);
		SyncRecordStore.getInstance(context).resetAccount();
		killOwnProcess(); 
		return 0;
	}

	/**
	 * Kills its own process and then calls System.exit; the loop makes at most three tries and
	 * stops at the first exception.
	 */
	private void killOwnProcess() {
		int retry = 0;
		while (retry < 3)
		try {
			Process.killProcess(Process.myPid());
			System.exit(0);
			retry ++;
		} catch (Exception e) {
			Log.e("DXSyncOperationHandler", e.toString());
			break;
		}
	}

	/**
	 * Returns null when the manager reports a relogin is needed. Otherwise it loads the current
	 * account, resets SyncDialogHelper.dialogShown to false when one is found, and returns its
	 * name.
	 */
	public String getAccountName(Context context, Handler h) {
		String accountName = null;
		SyncAccountManager accountManager = SyncAccountManager.getInstance(context, h);
		if (accountManager.reloginNeeded) {
			accountName = null;
		} else {
			accountManager.getAccountName();
			accountManager.loadCurrentAccount(context, h);
			if (accountManager.getAccount() != null) {
				SyncDialogHelper.dialogShown  = false;
				accountName = accountManager.getAccount().name;
			}
		}
		return accountName;
	}

	public boolean checkAccount() {
		SyncAccountManager mgr = SyncAccountManager.getInstance(context, handler);
		boolean loggedIn = mgr.isLoggedIn();
		return loggedIn;
	}

	public boolean hasToken() {
		return token != null;
	}

	/**
	 * Fetches a token only when neither a token nor the logged-in flag is set; the result is
	 * whether a non-null token is now held.
	 */
	public boolean hasSession(Context context) {
		if (token == null && !loggedIn) {
			loadToken(context);
		}

		return token != null;
	}

	private void loadToken(Context context) {
		token = SyncAccountManager.getInstance(context).fetchToken(context);
		if (!TextUtils.isEmpty(token)) {
			loggedIn = true;
		}
	}

	public final void storeAccountName(Context context, String name) {
		SyncAccountManager.getInstance(context).launchAccountIntent(context, name);
	}

	public static void startSyncTypes(Context context, Handler handler, String[] acl) {
		SyncAccountManager.getInstance(context, handler).selectAccount(context, handler, acl);
	}
	
	/**
	 * Returns true when a manual unregister is pending, and in that case resets the retries.
	 * Otherwise, with an account, auto sync on and not paused, it re-registers push and schedules
	 * a PeriodicSyncTask in 30 seconds, at most 20 times until the counter is reset. If any of
	 * those conditions is missing, the counter is reset. Example: the 21st such call in a row
	 * without a reset does nothing.
	 */
	public boolean ensurePushConnected() {
		// The push session is created on first use here; clearSession only refreshes its client
		// once this has run.
		if (syncSession == null) {
			syncSession = NebulaManager.getInstance(context);
		}
		 syncSession.isConnected();
		PushManager manager = PushManager.getInstance();
		boolean unregByManual = manager.isUnregisterPending();
		if (!unregByManual) {
			if (getAccountName(context, handler) == null || !autoSync || paused) {
				reconnectAttempts = 0;
			} else if (reconnectAttempts < 20) {
				reconnectAttempts ++;
				manager.register(context);
				reconnectTimer = new Timer();
				reconnectTimer.schedule(new PeriodicSyncTask(this), 30000);
			}
		} else {
			reconnectAttempts = 0;
		}
		return unregByManual;
	}

	public boolean isPushConnected() {
		return !PushManager.getInstance().isUnregisterPending();
	}

	/**
	 * Online means no unregister is pending and the push manager reports a connection.
	 */
	public boolean isOnline() {
		return isPushConnected() && PushManager.getInstance().isConnected();
	}

	/**
	 * Acts only when an account name is present, and reports the new-pass counter after the
	 * change.
	 */
	public void onPasswordChanged() {
		SyncAccountManager manager = SyncAccountManager.getInstance(context);
		String name = manager.getAccountName();
		if (!TextUtils.isEmpty(name)) {
			manager.changePassword(context);
			ReportStatusUtil.reportCount(context, "new-pass", 1);
		}
	}

	public void clearData() {
		SyncAccountManager.getInstance(context, handler).stopTasks();
		NotificationUtil.cancelNotifications(context);
	}

	public void resetRetries() {
		reconnectAttempts = 0;
	}

	public void pauseSync() {
		paused = true;
	}

	public void resumeSync() {
		paused = false;
	}

	/**
	 * Writes only the two known keys, and only when an account is known; other keys and a null
	 * type are ignored.
	 */
	public void saveSetting(String type, boolean value) {
		//save setting
		if(type != null){
			String account = getAccountName(context, null);
			if (account != null) {
				if(prefs == null){
					// The file name includes the account name, so each account keeps its own
					// settings file.
					prefs = context.getSharedPreferences("setting_preference_" + account, Context.MODE_PRIVATE);
				}
				SharedPreferences.Editor editor = prefs.edit();
				if (type.equals("setting_wifi_only")) {
					editor.putBoolean("setting_wifi_only", value);
					// commit writes synchronously and returns once the value is saved.
					editor.commit();
				} else if (type.equals("setting_notify_deleting")) {
					editor.putBoolean("setting_notify_deleting", value);
					editor.commit();
				}
			}
		}
	}

	/**
	 * Returns false, not the default, for a null type or when no account is known; otherwise it
	 * returns the stored value or the given default.
	 */
	public boolean loadSetting(String type, boolean defaultValue) {
		if (type == null) {
			return false;
		} else {
			String acc = getAccountName(context, null);
			if (acc == null) {
				return false;
			} 
			if(prefs == null){
				prefs = context.getSharedPreferences("setting_preference_" + acc, Context.MODE_PRIVATE);
			}
			return prefs.getBoolean(type, defaultValue);
		}
	}

}
