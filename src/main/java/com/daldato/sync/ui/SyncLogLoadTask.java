/*
 * Loads the current account's sync history rows in the background, sorted by st descending. The
 * cursor then goes to SyncLogActivity's logAdapter on the UI thread.
 */
package com.daldato.sync.ui;

import android.database.Cursor;
import android.os.AsyncTask;

import com.daldato.sync.Providers.SyncHistoryProvider;
import com.daldato.sync.Providers.uri.HistoryUris;
import com.daldato.sync.SyncOperationHandler;

class SyncLogLoadTask extends AsyncTask<Void, Void, Cursor> {

    final SyncLogActivity activity;

    SyncLogLoadTask(SyncLogActivity pActivity) {
        super();
        this.activity = pActivity;
    }

    @Override
    protected Cursor doInBackground(Void... params) {
        return queryLogs(params);
    }

    @Override
    protected void onPostExecute(Cursor cursor) {
        showCursor(cursor);
    }

    protected void showCursor(Cursor cursor) {
        // A null cursor leaves the adapter's current cursor in place; changeCursor closes the old
        // cursor when it replaces it.
        if (cursor != null) {
            cursor.moveToFirst();
            activity.logAdapter.changeCursor(cursor);
        }
    }

    protected Cursor queryLogs(Void... params) {
        SyncOperationHandler instance = SyncOperationHandler.getInstance(activity, null);
        String accountName = instance.getAccountName(activity, null);
        // A null account name becomes an empty string so the selection argument is never null;
        // then only rows with an empty an match.
        if (accountName == null) {
            accountName = "";
        }
        String[] projection = new String[] {
                "_id", "st", "sct", "sot", "d1", "d2", "d3", "dt1"
        };
        String selection = "an=?";
        String[] selectionArgs = new String[] {
            accountName
        };
        String sortOrder = "st DESC";

        Cursor cursor = SyncHistoryProvider.queryHistory(HistoryUris.historyUri, projection, selection,
                selectionArgs, sortOrder, activity);

        // A cancelled task closes the cursor here. AsyncTask then calls onCancelled instead of
        // onPostExecute, so the closed cursor never reaches the adapter.
        if (isCancelled() && cursor != null) {
            cursor.close();
        }

        return cursor;
    }

}
