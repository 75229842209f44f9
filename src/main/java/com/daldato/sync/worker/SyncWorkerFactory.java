/*
 * Hands out one cached worker per sync type code and can refresh the account name of every worker
 * created so far. create maps codes 0 to 3 to lazily built workers and returns null for any other
 * code.
 */
package com.daldato.sync.worker;

import android.content.Context;
import android.os.Handler;

/**
 * Holds one worker per sync type: 0 contacts, 1 call log, 2 SMS, 3 notes.
 */
public class SyncWorkerFactory {

    private static ContactsSyncWorker contactsWorker;

    private static CallLogSyncWorker callLogWorker;

    private static MmsSyncWorker smsWorker;

    private static NoteSyncWorker noteWorker;

    /**
     * The worker is shared: two calls with the same code return the same object.
     */
    public static SyncController create(int worker, Context context, Handler h) {
        SyncController ret = null;
        switch (worker) {
        case 0:
            ret = getContactsWorker(context, h);
            break;
        case 1:
            ret = getCallLogWorker(context, h);
            break;
        case 2:
            ret = getSmsWorker(context, h);
            break;
        case 3:
            ret = getNoteWorker(context, h);
            break;
        default:
            // Unknown codes return null, so callers must check.
            ret = null;
            break;
        }

        return ret;
    }

    /**
     * All four getters share this pattern: the first call builds through getInstance, which also
     * sets Context and handler; later calls only fill an empty handler and keep the stored
     * Context.
     */
    private static ContactsSyncWorker getContactsWorker(Context context, Handler handler) {
        ContactsSyncWorker ret = null;
        if (contactsWorker != null) {
            contactsWorker.setHandlerIfAbsent(handler);
            ret = contactsWorker;
        } else {
            contactsWorker = ContactsSyncWorker.getInstance(context, handler);
            ret = contactsWorker;
        }

        return ret;
    }

    private static MmsSyncWorker getSmsWorker(Context context, Handler handler) {
        MmsSyncWorker ret = null;
        if (smsWorker != null) {
            smsWorker.setHandlerIfAbsent(handler);
            ret = smsWorker;
        } else {
            smsWorker = MmsSyncWorker.getInstance(context, handler);
            ret = smsWorker;
        }

        return ret;
    }

    private static CallLogSyncWorker getCallLogWorker(Context context, Handler handler) {
        CallLogSyncWorker ret = null;
        if (callLogWorker != null) {
            callLogWorker.setHandlerIfAbsent(handler);
            ret = callLogWorker;
        } else {
            callLogWorker = CallLogSyncWorker.getInstance(context, handler);
            ret = callLogWorker;
        }

        return ret;
    }

    private static NoteSyncWorker getNoteWorker(Context context, Handler handler) {
        NoteSyncWorker ret = null;
        if (noteWorker != null) {
            noteWorker.setHandlerIfAbsent(handler);
            ret = noteWorker;
        } else {
            noteWorker = NoteSyncWorker.getInstance(context, handler);
            ret = noteWorker;
        }

        return ret;
    }

    /**
     * 停止在同一账号下的各类同步
     */
    public static void stopAll() {
        // Only loadAuthToken is called, on each worker already created; workers never created are
        // skipped.
        int num = 0;
        if (contactsWorker != null) {
            contactsWorker.loadAuthToken();
            num++;
        }

        if (callLogWorker != null) {
            callLogWorker.loadAuthToken();
            num++;
        }

        if (smsWorker != null) {
            smsWorker.loadAuthToken();
            num++;
        }

        if (noteWorker != null) {
            noteWorker.loadAuthToken();
            num++;
        }
    }
}
