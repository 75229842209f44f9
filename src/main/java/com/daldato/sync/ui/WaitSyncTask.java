package com.daldato.sync.ui;

import android.os.AsyncTask;

/**
 * Waits in the background for the settings to show a token or session, then updates the activity's
 * online status on the UI thread.
 */
class WaitSyncTask extends AsyncTask<Void, Void, Boolean> {
    final SettingActivity activity;

    WaitSyncTask(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return waitForSync(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onSyncResult(result);
    }

    protected Boolean waitForSync(Void... params) {
        Boolean retValue;
        // With a token present, this returns true at once without waiting.
        if (activity.settings.hasToken()) {
            retValue = true;
        } else {
            retValue = false;
            try {
                // Sleeps 5 seconds, then makes up to six checks, each after another 5 seconds, so
                // the wait lasts at most 35 seconds. Each check also stores the session result in
                // loggingOut, and the first true ends the loop.
                Thread.sleep(5000);
                for (int i = 0; i < 6; i++) {
                    Thread.sleep(5000);
                    if (activity.loggingOut = activity.settings.hasSession(activity)) {
                        retValue = true;
                        break;
                    }
                }
            } catch (InterruptedException e) {
            }
        }
        return retValue;
    }

    /**
     * Only a true result updates the online status. False or null leaves the activity unchanged.
     */
    protected void onSyncResult(Boolean result) {
        if (result != null) {
            if (result) {
                activity.updateOnlineStatus(result);
            }
        }
    }
}
