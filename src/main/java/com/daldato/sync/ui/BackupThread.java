/*
 * Worker thread that runs one backup through backupManager.performBackup. It reports the result to
 * the activity handler as message 7, 6, 13 or 14 for results -1, 1, 2 and -2, and sends nothing
 * for any other result. The stat counts under key 100, 100 are cleared before and after the
 * backup, and are flushed only on success, when a backup-ok count is also reported.
 */
package com.daldato.sync.ui;

import com.daldato.sync.utils.ReportStatusUtil;
import com.daldato.sync.utils.StatCollector;

class BackupThread extends Thread {
    final BackupAndRestoreActivity activity;
    final int slotId;
    final int flags;
    final String sourcePath;

    BackupThread(BackupAndRestoreActivity activity, int slotId, int flags, String sourcePath) {
        super();
        this.activity = activity;
        this.slotId = slotId;
        this.flags = flags;
        this.sourcePath = sourcePath;
    }

    @Override
    public void run() {
        super.run();
        StatCollector.getInstance().clearKey(100, 100);
        ReportStatusUtil.reportCount(activity, "backup", 1);
        int ret = activity.backupManager.performBackup(slotId, flags, sourcePath);
        if (ret == -1) {
            activity.handler.sendEmptyMessage(7);
        } else if (ret == 1) {
            activity.handler.sendEmptyMessage(6);
            StatCollector.getInstance().flushCounts(100, 100, activity);
            ReportStatusUtil.reportCount(activity, "backup-ok", 1);
        } else if (ret == 2) {
            activity.handler.sendEmptyMessage(13);
        } else if (ret == -2) {
            activity.handler.sendEmptyMessage(14);
        }
        StatCollector.getInstance().clearKey(100, 100);
    }
}
