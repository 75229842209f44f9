/*
 * When the wait dialog is cancelled, cancels the activity's update task and then sets the
 * activity's updateChecked flag to true.
 */
package com.daldato.sync.ui;

import android.content.DialogInterface;

import com.daldato.sync.utils.MiscUtil;

class CancelWaitListener implements DialogInterface.OnCancelListener {
    final CheckUpdateTask owner;

    CancelWaitListener(CheckUpdateTask task) {
        owner = task;
    }

    public void onCancel(DialogInterface dialog) {
        MiscUtil.cancelTask(owner.activity.updateTask);
        owner.activity.updateChecked = true;
    }

}
