/*
 * Runs an update check for SettingActivity. onPreExecute shows a progress dialog on the UI thread
 * and stores it in the activity's updateDialog, then doInBackground calls autoUpdate.requestUpdate
 * off the UI thread and returns nothing.
 */
package com.daldato.sync.ui;

import android.os.AsyncTask;

import com.daldato.sync.R;
import com.daldato.sync.widget.CustomAlertBuilder;

class CheckUpdateTask extends AsyncTask<Void, Void, Void> {

    final SettingActivity activity;

    CheckUpdateTask(SettingActivity pActivity) {
        super();
        activity = pActivity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return checkForUpdate(params);
    }

    @Override
    protected void onPreExecute() {
        CustomAlertBuilder builder = new CustomAlertBuilder(activity);
        builder.showProgressCircle(R.string.checking_update);
        activity.updateDialog = builder.create();
        // Cancelling the progress dialog goes to a CancelWaitListener that holds this task.
        activity.updateDialog.setOnCancelListener(new CancelWaitListener(this));
        activity.updateDialog.show();
    }

    protected Void checkForUpdate(Void... params) {
        activity.autoUpdate.requestUpdate();
        return null;
    }

}
