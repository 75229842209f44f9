package com.daldato.sync.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import com.daldato.sync.SyncOperationHandler;
import com.daldato.sync.Providers.BackupProvider;
import com.daldato.sync.Providers.uri.BackupUris;
import com.daldato.sync.model.backup.BackupEntry;

/**
 * Loads the current account's backups from the provider off the UI thread, then copies them into
 * the activity's array and list on the UI thread. Either way, the activity's load thread is
 * started afterwards.
 */
class LoadBackupCursorTask extends AsyncTask<Void, Void, Cursor> {
    final BackupAndRestoreActivity activity;

    LoadBackupCursorTask(BackupAndRestoreActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPostExecute(Cursor result) {
        showBackups(result);
    }

    @Override
    protected Cursor doInBackground(Void... params) {
        return queryBackups(params);

    }

    protected Cursor queryBackups(Void... params) {
        Cursor ret = null;
        BackupProvider provider;
        SyncOperationHandler mHandler = SyncOperationHandler.getInstance((Context) activity, (Handler) null);
        // A null account name becomes the empty string, so the selection argument is never null.
        String s = mHandler.getAccountName(activity, null);
        if (s == null)
            s = "";

        Uri uri = BackupUris.backupUri;
        String[] projection = { "_id", "bs", "bc", "bu", "bt", "bcon", "bmms",
                "bcal", "bn", "bl", "bdk" };
        String selection = "deleted=0 AND an=?";

        String[] selectionArgs = new String[] { s };

        provider = BackupProvider.getInstance(activity);
        // Only rows not marked deleted and belonging to this account are returned, newest bc value
        // first.
        ret = provider.query(uri, projection, selection, selectionArgs, "bc DESC");
        // A cancelled AsyncTask does not get onPostExecute, so a cursor from a cancelled run is
        // closed here instead.
        if (isCancelled() && ret != null) {
            // task canceled, close cursor
            ret.close();
        }
        return ret;
    }

    protected void showBackups(Cursor result) {
        // An empty result sends message 0 and leaves backups null. A non-empty one keeps the
        // cursor's order: the array and list both hold the rows newest first, then message 1 is
        // sent.
        if (result == null || result.getCount() == 0) {
            activity.handler.sendEmptyMessage(0);
            activity.backupList.clear();
            activity.backups = null;
            activity.startLoadThread();
        } else {
            result.moveToFirst();
            activity.backupList.clear();
            activity.backups = new BackupEntry[result.getCount()];
            int index = 0;
            while (!result.isAfterLast()) {
                activity.backups[index] = new BackupEntry(result);
                activity.backupList.add(activity.backups[index]);
                index++;
                result.moveToNext();
            }
            activity.handler.sendEmptyMessage(1);
            activity.startLoadThread();
        }
        // The cursor is closed in both branches once its rows have been copied into BackupEntry
        // objects.
        if (result != null) {
            result.close();
        }
    }
}
