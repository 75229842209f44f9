package com.daldato.account.activity;

import android.os.AsyncTask;

import com.prilelor.client.api.NebulaException;
import com.daldato.account.net.CloudConnector;

/**
 * Checks a typed account name with the server. The register handler hears 1002 when the name is
 * free, 1003 when it is taken, and 1001 when the check could not be made, so it is tried again.
 */
class NameCheckTask extends AsyncTask<String, Integer, Integer> {

    final RegisterActivity activity;

    NameCheckTask(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Integer doInBackground(String... params) {
        try {
            CloudConnector.getInstance(activity.getBaseContext()).verifyName(params[0]);
            return 1002;
        } catch (NebulaException e) {
            int code = e.getErrorCode();
            // 557 and 568 both mean the name is taken. Any other server code counts as a check
            // that could not be made.
            return (code == 557 || code == 568) ? 1003 : 1001;
        } catch (Exception e) {
            // Network and other errors are reported as 1001 as well, so nothing is thrown to the
            // UI thread.
            return 1001;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Runs on the UI thread. The result code is sent as the message's what value.
        activity.handler.sendEmptyMessage(result);
    }
}
