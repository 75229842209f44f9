/*
 * Runs a restore for up to three sources (contacts, SMS and call log) on a worker thread. First it
 * fetches each enabled source's item count from the network. It then starts a sync for each
 * enabled source that has items. After that it stops each source whose start returned 1 and is no
 * longer running, and records statistics for the sources that stopped with 0. Progress and results
 * go to the activity's handler as messages 104, 105 and 106. The activity's sync is cancelled on
 * every exit path.
 */
package com.daldato.sync.ui;

import com.daldato.sync.SyncManager;
import com.daldato.sync.net.ApiException;
import com.daldato.sync.net.NetRequestBase;
import com.daldato.sync.utils.ReportStatusUtil;
import com.daldato.sync.utils.StatCollector;
import com.daldato.sync.worker.SyncController;

class RestoreRunnable implements Runnable {
    final BackupAndRestoreActivity activity;
    final boolean contactsEnabled;
    final boolean smsEnabled;
    final boolean callLogEnabled;
    final SyncController contactSyncer;
    /**
     * Indexed by source: 0 contacts, 1 call log, 2 SMS. These match the request types passed to
     * NetRequestBase.create.
     */
    final int[] slotIds; // three slots ids
    final SyncController smsSyncer;
    final SyncController callLogSyncer;

    RestoreRunnable(BackupAndRestoreActivity dialog, boolean contactsEnabled, boolean smsEnabled, boolean callLogEnabled,
            SyncController contactSyncer, int[] slotIds, SyncController smsSyncer, SyncController callLogSyncer) {
        this.activity = dialog;
        this.contactsEnabled = contactsEnabled;
        this.smsEnabled = smsEnabled;
        this.callLogEnabled = callLogEnabled;
        this.contactSyncer = contactSyncer;
        this.slotIds = slotIds;
        this.smsSyncer = smsSyncer;
        this.callLogSyncer = callLogSyncer;
    }

    public void run() {
        NetRequestBase request;
        StatCollector collector;

        try {
            // Counts are reset first so a source that is disabled reads as 0 and is left out below.
            activity.contactCount = 0;
            activity.smsCount = 0;
            activity.callLogCount = 0;
            // One ApiException ends the restore, reported as failed.
            try {
                if (contactsEnabled) {
                    request = NetRequestBase.create(0, activity);
                    activity.contactCount = request.getCount();
                }
                if (smsEnabled) {
                    request = NetRequestBase.create(2, activity);
                    activity.smsCount = request.getCount();
                }
                if (callLogEnabled) {
                    request = NetRequestBase.create(1, activity);
                    activity.callLogCount = request.getCount();
                }
            } catch (ApiException e) {
                e.printStackTrace();
                activity.handler.sendEmptyMessage(106);
                return;
            }

            int rc; // most recent start or stop result, shared by all sources
            int contactRC = 0;
            int callRC = 0;
            int smsRC = 0;
            // Each source's startSync is tried at most twice. Only the second result is kept when
            // the first is not 1.
            if (contactsEnabled && activity.contactCount > 0) {
                rc = contactSyncer.startSync(slotIds[0], activity.handler, activity.contactCount);
                // Example: first start returns 0, so a second start runs, and its result becomes
                // contactRC.
                if (rc != 1) // retry
                {
                    rc = contactSyncer.startSync(slotIds[0], activity.handler, activity.contactCount);
                }
                contactRC = rc;
            } else {
                rc = 0;
            }
            if (smsEnabled && activity.smsCount > 0) {
                rc = smsSyncer.startSync(slotIds[2], activity.handler, activity.smsCount);
                if (rc != 1) // retry
                {
                    rc = smsSyncer.startSync(slotIds[2], activity.handler, activity.smsCount);
                }
                smsRC = rc;
            }

            if (callLogEnabled && activity.callLogCount > 0) {
                rc = callLogSyncer.startSync(slotIds[1], activity.handler, activity.callLogCount);
                if (rc != 1) {
                    rc = callLogSyncer.startSync(slotIds[1], activity.handler, activity.callLogCount);
                }
                callRC = rc;
            }

            // Message 104 is sent after all starts have been tried, whether they succeeded or not.
            activity.handler.sendEmptyMessage(104);
            collector = StatCollector.getInstance();
            SyncManager syncManager = SyncManager.getInstance(activity);
            if (contactsEnabled && activity.contactCount > 0 && contactRC == 1) {
                // When the syncer still reports running, stopSync and resumeObserver are skipped.
                // rc then keeps the last value set by an earlier start or stop, and that value
                // decides whether the count is recorded.
                if (!contactSyncer.isRunning()) {
                    rc = contactSyncer.stopSync(slotIds[0], activity.handler, activity.contactCount);
                    syncManager.resumeObserver(0);
                }
                // Only a result of 0 adds this source's count. The third argument to addCount is 1
                // for contacts, 3 for SMS and 2 for call log.
                if (rc == 0) {
                    collector.addCount(101, 101, 1, activity.contactCount);
                }
            }
            if (smsEnabled && activity.smsCount > 0 && smsRC == 1) {
                if (!smsSyncer.isRunning()) {
                    rc = smsSyncer.stopSync(slotIds[2], activity.handler, activity.smsCount);
                    syncManager.resumeObserver(2);
                }
                if (rc == 0) {
                    collector.addCount(101, 101, 3, activity.smsCount);
                }
            }
            if (callLogEnabled && activity.callLogCount > 0 && callRC == 1) {
                if (!callLogSyncer.isRunning()) {
                    rc = callLogSyncer.stopSync(slotIds[1], activity.handler, activity.callLogCount);
                    syncManager.resumeObserver(1);
                }
                if (rc == 0) {
                    collector.addCount(101, 101, 2, activity.callLogCount);
                }
            }
            // Counts gathered above are written out once, then message 105 and the "restore-ok"
            // report follow.
            collector.flushCounts(101, 101, activity);
            activity.handler.sendEmptyMessage(105);
            ReportStatusUtil.reportCount(activity,
                    "restore-ok", 1);
        } finally {
            // Runs after success, after the ApiException return, and after any unchecked
            // exception.
            activity.cancelSync();
        }
    }
}
