/*
 * Process-wide singleton that decides, per sync type, whether to run a sync and hands enabled
 * types to their workers. syncStates caches each type's option from SyncRecordStore. The four
 * content observers, called on a dedicated handler thread, trigger forced syncs through
 * short-lived threads that call back into performSync. suspendObserver and resumeObserver(s) pause
 * and restore observing per type. The call log sync defers while the contacts worker runs, and
 * performPendingLogin retries it later.
 */
package com.daldato.sync;

import android.provider.Telephony;
import android.accounts.Account;
import android.accounts.OnAccountsUpdateListener;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.daldato.sync.account.SyncAccountManager;
import com.daldato.sync.Providers.uri.NoteUris;
import com.daldato.sync.push.PushManager;
import com.daldato.sync.utils.ReportStatusUtil;
import com.daldato.sync.worker.SyncController;
import com.daldato.sync.worker.SyncRecordStore;
import com.daldato.sync.worker.SyncWorkerFactory;

public class SyncManager implements OnAccountsUpdateListener {

    private Context context;
    // ** contact observer
    private ContentObserver contactsObserver;
    private ContentObserver callLogObserver;
    private ContentObserver mmsObserver;
    private ContentObserver notificationObserver;
    /**
     * Written by NotificationObserver on each note change.
     */
    long lastNotifyTime;
    /**
     * Set by markSyncTime. ContactsObserver compares against it to ignore contact changes within
     * two seconds of a sync.
     */
    long lastSyncTime;
    /**
     * Started in the constructor; its looper runs every observer callback.
     */
    private HandlerThread observerThread = new HandlerThread("observer-msg");
    private String accountName;
    private volatile Account[] accounts = EMPTY_ACCOUNTS;
    private PushManager pushManager;

    /**
     * Per-type state: 1 enabled, -1 disabled, 0 not yet known (reloaded from SyncRecordStore on
     * next use), -3 enabled but suspended. Types 0 to 3 are used.
     */
    private int[] syncStates = new int[5];
    /**
     * Set by suspendObserver and cleared by the resume methods; isPending reports it.
     */
    private boolean[] pending = {false, false, false, false, false};
    /**
     * Keeps registerObserver and unregisterObserver from acting twice for the same type.
     */
    private boolean[] observerRegistered = {false, false, false, false, false};
    /**
     * Set when a call log sync is deferred because the contacts worker is running;
     * performPendingLogin acts on it.
     */
    private boolean loginPending = false;

    private static SyncManager instance = null;
    private static final Object LOCK = new Object();
    private static final Account[] EMPTY_ACCOUNTS = new Account[0];

    /**
     * Creation is guarded by LOCK, so concurrent first calls build one instance. Only the first
     * context is kept, and later contexts are ignored.
     */
    public static SyncManager getInstance(final Context ctx) {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new SyncManager(ctx);
            }
            return instance;
        }
    }

    @Override
    public void onAccountsUpdated(Account[] accounts) {
        // The condition is constant, so every account update only reloads the account and returns,
        // and this.accounts keeps its value.
        if (true) {
            SyncAccountManager.getInstance(context).reloadAccount(context, null);
            return;
        }
        if (this.accounts == EMPTY_ACCOUNTS) {

        }
        this.accounts = accounts;
    }

    /**
     * Resets every state to 0 so the next use reloads the options. The first call only records the
     * account name. After that, a different name (including null after a non-null one) triggers a
     * full sync: "a" then "a" does nothing, "a" then "b" runs SyncAllRunnable.
     */
    public void refreshAccount() {
        final int count = SyncConstants.autoTags.length;
        for (int i = 0; i < count; i++) {
            syncStates[i] = 0;
        }

        final String name = SyncAccountManager.getInstance(context).getAccountName();
        if (accountName == null) {
            accountName = name;
        } else if (!accountName.equals(name)) {
            accountName = name;

            new Thread(new SyncAllRunnable(this)).start();
        }
    }

    /**
     * Each call starts its own thread; repeated calls are not merged.
     */
    public void syncInstant(final int syncType) {
        new Thread(new InstantSyncRunnable(this, syncType)).start();
    }

    public void syncForced(final int syncType) {
        new Thread(new ForcedSyncRunnable(this, syncType)).start();
    }

    /**
     * The type must be 0 to 3, because autoTags has four entries and any other index throws.
     */
    public void setSyncStatus(int type, boolean enabled) {
        if (enabled) {
            syncStates[type] = 1;
        } else {
            syncStates[type] = -1;
        }
        ReportStatusUtil.reportStatus(context, SyncConstants.autoTags[type],
                syncStates[type]);
    }

    /**
     * Only states still at 0 are loaded. An option above 0 maps to 1, -1 stays -1, and -2, 0 or
     * any other value leaves 0. Every type is reported, whether it was loaded or already known.
     */
    public void initSyncStates() {
        final int size = SyncConstants.autoTags.length;
        int state;
        SyncRecordStore recordStore;
        for (int i = 0; i < size; i++) {
            if (syncStates[i] == 0) {
                recordStore = SyncRecordStore.getInstance(context);
                state = recordStore.getCategoryOption(i);
                if (state > 0) {
                    syncStates[i] = 1;
                } else if (state == -1) {
                    syncStates[i] = -1;
                } else if (state == -2) {
                    syncStates[i] = 0;
                }
            }

            ReportStatusUtil.reportStatus(context, SyncConstants.autoTags[i],
                    syncStates[i]);
        }
    }

    /**
     * Resolves an unknown state from SyncRecordStore with the same mapping as initSyncStates,
     * caches it and reports it. Only a resolved state of 1 or more starts work, so disabled (-1),
     * unknown (0) and suspended (-3) types do nothing.
     */
    public void performSync(int syncType, int mode) {
        int state = syncStates[syncType];
        if (state == 0) {
            SyncRecordStore recordStore;
            recordStore = SyncRecordStore.getInstance(context);
            final int option = recordStore.getCategoryOption(syncType);
            if (option > 0) {
                state = 1;
            } else if (option == -1) {
                state = -1;
            } else if (option == -2) {
                state = 0;
            }
            syncStates[syncType] = state;

            ReportStatusUtil.reportStatus(context, SyncConstants.autoTags[syncType],
                    syncStates[syncType]);
        }

        if (state >= 1) {
            // the call log sync waits while the contacts worker is still running
            if (syncType == 1
                    && SyncWorkerFactory.create(0, context, null).isRunning()) {
                // The deferred call log sync is retried by performPendingLogin in mode 2, whatever
                // mode this call had.
                loginPending = true;
                return;
            }

            final SyncController worker = SyncWorkerFactory.create(syncType, context, null);
            final SyncAccountManager manager = SyncAccountManager.getInstance(context);
            // The worker gets the account only when an account name and a token are both present;
            // otherwise nothing is started.
            if (manager != null &&
                    !TextUtils.isEmpty(manager.getAccountName()) &&
                    !TextUtils.isEmpty(manager.token)) {
                worker.setAccountMode(manager.getAccount(), mode);
            }
        }
    }

    /**
     * Only an enabled state becomes -3, so resuming later re-enables just the types that were
     * enabled; disabled types keep -1.
     */
    public void suspendObserver(int syncType) {
        unregisterObserver(syncType);
        if (syncStates[syncType] == 1) {
            syncStates[syncType] = -3;
        }
        pending[syncType] = true;
    }

    /**
     * Re-registers only the suspended types, but clears the pending flag of every type.
     */
    public void resumeObservers() {
        int size = SyncConstants.syncTypes.length;
        int state;
        for (int i = 0; i < size; i++) {
            state = syncStates[i];
            if (state == -3) {
                syncStates[i] = 1;
                registerObserver(i);
            }
            pending[i] = false;
        }
    }

    /**
     * Registers the observer whatever the state is, and restores 1 only when the type was
     * suspended.
     */
    public void resumeObserver(int syncType) {
        registerObserver(syncType);
        if (syncStates[syncType] == -3) {
            syncStates[syncType] = 1;
        }
        pending[syncType] = false;
    }

    public void markSyncTime() {
        lastSyncTime = System.currentTimeMillis();
    }

    public boolean isPending(int syncType) {
        return pending[syncType];
    }

    /**
     * The flag is cleared only when an account name and a token are present. Otherwise it stays
     * set, and a later call tries again.
     */
    public void performPendingLogin() {
        if (!loginPending) {
            return;
        }

        final SyncController worker = SyncWorkerFactory
                .create(1, context, null);
        final SyncAccountManager manager = SyncAccountManager.getInstance(context);
        if (manager != null &&
                !TextUtils.isEmpty(manager.getAccountName()) &&
                !TextUtils.isEmpty(manager.token)) {
            worker.setAccountMode(manager.getAccount(), 2);
            loginPending = false;
        }
    }

    public SyncManager(final Context ctx) {
        context = ctx;
        pushManager = PushManager.getInstance();
        // The push manager is initialized before states are loaded and observers are registered.
        if (!pushManager.isInitialized()) {
            pushManager.initialize(context);
        }
        initSyncStates();

        // The thread must be started before getLooper, so the handler can deliver observer
        // callbacks on it.
        observerThread.start();
        final Handler handler = new Handler(observerThread.getLooper());
        createObservers(handler);
        registerAllObservers();
    }

    private void createObservers(Handler handler) {
        contactsObserver = new ContactsObserver(this, handler);
        mmsObserver = new MmsObserver(this, handler);
        notificationObserver = new NotificationObserver(this, handler);
        callLogObserver = new CallLogObserver(this, handler);
    }

    public void registerAllObservers() {
        final int size = SyncConstants.syncTypes.length;
        for (int i = 0; i < size; i++) {
            registerObserver(i);
        }
    }

    public void unregisterObserver(int syncType) {
        // Skipping an observer that is not registered makes repeated calls harmless.
        if (!observerRegistered[syncType]) {
            return;
        }

        try {
            switch (syncType) {
                case 0:
                    context.getContentResolver().unregisterContentObserver(contactsObserver);
                    break;
    
                case 1:
                    context.getContentResolver().unregisterContentObserver(callLogObserver);
                    break;
    
                case 2:
                    context.getContentResolver().unregisterContentObserver(mmsObserver);
                    break;
    
                case 3:
                    context.getContentResolver().unregisterContentObserver(notificationObserver);
                    break;
            }
            // The flag is cleared only after the resolver call returns; if it throws, the flag
            // stays set and a later call tries again.
            observerRegistered[syncType] = false;
        } catch (Exception e) {
        }
    }

    public void registerObserver(int syncType) {
        if (observerRegistered[syncType]) {
            return;
        }

        try {
            switch (syncType) {
                case 0:
                    context.getContentResolver().registerContentObserver(
                            ContactsContract.Data.CONTENT_URI, true, contactsObserver);
                    break;
    
                case 1:
                    context.getContentResolver().registerContentObserver(
                            android.provider.CallLog.Calls.CONTENT_URI, true, callLogObserver);
                    break;
    
                // One observer is registered on two URIs, so unregistering it removes both
                // registrations.
                case 2: {
                    context.getContentResolver().registerContentObserver(
                            Telephony.Sms.CONTENT_URI, true, mmsObserver);
                    Uri uri = Uri.parse("content://mms-sms/threadID");
                    context.getContentResolver().registerContentObserver(
                            uri, true, mmsObserver);
                }
                    break;
    
                case 3:
                    context.getContentResolver().registerContentObserver(
                            NoteUris.noteUri, true, notificationObserver);
                    break;
            }
            // The flag is set only when registration does not throw, so a failed type can be
            // registered on a later call.
            observerRegistered[syncType] = true;
        } catch (Exception e) {
        }
    }

}
