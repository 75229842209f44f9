package com.daldato.sync.ui;

import android.os.AsyncTask;
import android.os.Message;
import android.view.View;

import com.daldato.sync.SyncDialogHelper;

/**
 * Polls the sync manager every three seconds for the three slot types: 0 contacts, 1 call log, 2
 * SMS. For each type without pending changes, it posts a UI message.
 */
class SyncMonitorTask extends AsyncTask<Void, Void, Void> {
    final DXSyncUI syncUI;

    /**
     * Cleared after a cancel is seen; it can also be set false from outside to stop the loop.
     */
    public boolean running = true;

    SyncMonitorTask(DXSyncUI dxSyncUI) {
        syncUI = dxSyncUI;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return monitorSlots(params);
    }

    protected Void monitorSlots(Void... params) {
        try {
            while (running) {
                boolean calllog = !syncUI.syncManager.hasPendingChanges(1);
                boolean contact = !syncUI.syncManager.hasPendingChanges(0);
                boolean sms = !syncUI.syncManager.hasPendingChanges(2);
                // The loop ends once all three slot types report pending changes. An interrupt
                // during the sleep also ends it quietly.
                if (!calllog && !contact && !sms) {
                    break;
                }
                if (calllog) {
                    sendSlotUpdate(1);
                }
                if (contact) {
                    sendSlotUpdate(0);
                }
                if (sms) {
                    sendSlotUpdate(2);
                }
                Thread.sleep(3000);
                if (isCancelled()) {
                    running = false;
                }
            }
        } catch (InterruptedException e) {

        }
        return null;
    }

    private void sendSlotUpdate(int slotId) {
        Message msg;
        // A slot whose progress bar is not visible gets message 731. A visible bar gets message
        // 728 with the total in arg2.
        if (syncUI.backupHelper.progressBars[slotId].getVisibility() != View.VISIBLE) {
            msg = new Message();
            msg.what = 731;
            msg.arg1 = slotId;
            syncUI.mainHandler.sendMessage(msg);
        } else {
            // Example: maxProgress 99 gives total 100. If isValidProgress accepts 100, 99 is sent;
            // otherwise 100 is sent.
            int total = syncUI.backupHelper.maxProgress[slotId] + 1;
            if (SyncDialogHelper.isValidProgress(total)) {
                total -= 1;
            }
            msg = new Message();
            msg.what = 728;
            msg.arg1 = slotId;
            msg.arg2 = total;
            syncUI.mainHandler.sendMessage(msg);
        }
    }
}
