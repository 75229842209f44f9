/*
 * Runs on a handler and ends the syncing state of one row, chosen by msg.what.
 */
package com.daldato.sync.ui;

import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.daldato.sync.R;

class SyncTimeHandler extends Handler {
    final DXSyncUI syncUI;

    SyncTimeHandler(DXSyncUI dXSyncUI) {
        syncUI = dXSyncUI;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        SyncModeRow syncRow;

        switch (msg.what) {
            // 0 is the contact row, 1 the call log row, 2 the SMS row. Any other value returns
            // before msg.obj is read.
            case 0:
                syncRow = syncUI.contactRow;
                break;
            case 1:
                syncRow = syncUI.callLogRow;
                break;
            case 2:
                syncRow = syncUI.smsRow;
                break;
            default:
                return;
        }

        // The same what value indexes the progress bar arrays, so row order and array order must
        // match.
        int index = msg.what;
        // msg.obj must be a non-null Long holding the last sync time.
        Long lastSyncTime = (Long)msg.obj;
        ColorStateList color = syncUI.getResources().getColorStateList(R.color.not_in_sync_color);
        syncRow.syncStatus.setTextColor(color);

        // A time below 1 shows "never synced". Otherwise the "last sync" text is followed by the
        // activity's formatted date.
        if (lastSyncTime < 1){
            syncRow.syncStatus.setText(R.string.never_sync);
        } else {
            String label = syncUI.getResources().getString(R.string.last_sync)
                    + syncUI.dateFormat.format(lastSyncTime);
            syncRow.syncStatus.setText(label);
        }
        syncRow.syncImage.setBackgroundResource(R.drawable.tongbu_button);

        // Progress is cleared and both bar views are hidden before the row's syncing flag is
        // cleared.
        syncUI.backupHelper.clearProgress(index);
        syncUI.backupHelper.progressBars[index].setVisibility(View.INVISIBLE);
        syncUI.backupHelper.progressBgs[index].setVisibility(View.INVISIBLE);
        syncRow.syncing = false;
    }
}
