/*
 * Starts the helper's account-loading task and waits for it off the UI thread. onPreExecute starts
 * it and doInBackground blocks on its result, which is discarded along with any interruption or
 * failure.
 */
package com.daldato.sync;

import android.os.AsyncTask;

import java.util.concurrent.ExecutionException;

class LoadAccountTask extends AsyncTask<Void, Void, Void> {

    final mainActivity activity;
    AsyncTask<Void, Void, String[]> accountTask;

    LoadAccountTask(mainActivity act) {
        activity = act;
    }

    @Override
    protected Void doInBackground(final Void... params) {
        try {
            final String[] accounts = accountTask.get();
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        // AsyncTask runs onPreExecute before doInBackground, so accountTask is set before get()
        // reads it.
        accountTask = activity.helper.startAsyncSync(activity, null);
    }
}
