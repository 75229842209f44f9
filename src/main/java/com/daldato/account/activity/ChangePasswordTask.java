/*
 * Sends a password change to the server off the UI thread, using the activity's current account
 * token. The token returned by the server replaces activity.accountToken on the background thread.
 * onChangePasswordResult saves that token through the account helper and closes the screen, and
 * error codes published during the request become field errors or a generic dialog.
 */
package com.daldato.account.activity;

import android.os.AsyncTask;
import android.widget.Toast;

import com.prilelor.client.api.NebulaException;
import com.daldato.account.util.NetworkUtils;
import com.daldato.account.net.CloudConnector;
import com.daldato.sync.R;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.http.client.ClientProtocolException;

class ChangePasswordTask extends AsyncTask<String, Integer, Boolean> {

    final ChangePasswordActivity activity;

    ChangePasswordTask(ChangePasswordActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return changePasswordInBackground(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onChangePasswordResult(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        showChangePasswordError(values);
    }

    protected Boolean changePasswordInBackground(String... params) {
        
        // Expects exactly account name, old password and new password at indices 0 to 2, the order
        // ChangePasswordButtonListener passes them in.
        String accountName = params[0];
        String oldPassword = params[1];
        String newPassword = params[2];
        
        boolean result = false;
        try {
            
            CloudConnector connector = CloudConnector.getInstance(activity.getBaseContext());
            // The token is replaced only when changePassword returns. On any exception the previous
            // token stays.
            activity.accountToken = connector.changePassword(activity.accountToken, accountName, oldPassword, newPassword);
            
            result = true;
            
        } catch (ClientProtocolException e) {
            publishProgress(2012);
            e.printStackTrace();
        } catch (URISyntaxException e) {
            publishProgress(2012);
            e.printStackTrace();
        } catch (IOException e) {
            publishProgress(2011);
            e.printStackTrace();
        } catch (NebulaException e) {
            publishProgress(e.getErrorCode());
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPreExecute() {
        activity.showDialog(3000);
    }

    protected void onChangePasswordResult(Boolean result) {

        // Dialog 3000 was opened in onPreExecute and is closed whether or not the change
        // succeeded.
        if ((null != activity.progressDialog) && (activity.progressDialog.isShowing())) {
            activity.dismissDialog(3000);
        }

        if (result.booleanValue()) {
            // The token written by the background thread is persisted here on the UI thread,
            // before finish, so the stored account uses the new session.
            activity.accountHelper.updateAccountToken(activity.accountName, activity.accountToken);
            
            Toast.makeText(activity, activity.getText(R.string.toast_change_password_successful), Toast.LENGTH_SHORT).show();

            activity.finish();
        }
    }

    protected void showChangePasswordError(Integer... values) {

        // 565 is reported on the old-password field and 559 on the new-password field; 2011, 2012
        // and any other code open the generic 1001 error dialog.
        switch (values[0]) {
            case 565:
                activity.showOldPasswordError(R.string.error_old_password_not_correct);
                break;
            case 559:
                activity.showNewPasswordError(R.string.error_new_password_invalid);
                break;
            default:
                NetworkUtils.showErrorDialog(activity, 1001);
        }
    }
}
