/*
 * AsyncTask that runs one row's sync. onPreExecute marks the row in sync on the UI thread, and
 * doInBackground runs the row's runSync off the UI thread and returns its result. The post-execute
 * and progress hooks go through onSyncFinished and onSyncProgress, which only call the AsyncTask
 * base methods, so an override of either one changes what happens. The Integer params are passed
 * along, but runSync does not use them.
 */
package com.daldato.sync.ui;

import android.os.AsyncTask;

class SyncTask extends AsyncTask<Integer, Integer, Boolean> {

    final DXSyncUI ui;

    private SyncModeRow syncItem;

    public SyncTask(DXSyncUI ui, SyncModeRow syncItem) {
        this.ui = ui;
        this.syncItem = syncItem;

    }

    @Override
    protected void onPreExecute() {
        syncItem.markInSync();
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        return runSyncInBackground(params);

    }

    protected Boolean runSyncInBackground(Integer... params) {
        boolean ret = syncItem.runSync();
        return ret;
    }

    protected void onSyncFinished(Boolean result) {
        super.onPostExecute(result);
    }

    protected void onSyncProgress(Integer... values) {
        super.onProgressUpdate(values);
    }
    
    @Override
    protected void onPostExecute(Boolean result) {
        onSyncFinished(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        onSyncProgress(values);
    }

}
