/*
 * Background login against the cloud service, started by the login activity with the account name
 * and password as its two parameters. On the worker thread it logs in, fetches account names with
 * the returned session key, and turns each failure into an error code sent through
 * publishProgress. On the UI thread, showLoginError turns those codes into field errors or an
 * error dialog. onPreExecute shows progress dialog 3001 and onLoginResult dismisses it; on success
 * it stores the credentials, returns them as the activity result and finishes the activity.
 */
package com.daldato.account.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.prilelor.client.api.NebulaException;
import com.daldato.account.authenticator.AccountAuthenticatorHelper;
import com.daldato.account.util.NetworkUtils;
import com.daldato.account.net.CloudConnector;
import com.daldato.sync.R;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.http.client.ClientProtocolException;

/**
 * Asynchronous task launched to submit login.
 */
class LoginTask extends AsyncTask<String, Integer, Boolean> {
    final LoginActivity activity;

    private String accountName;

    private String password;

    /**
     * Key from the login response. It is what gets stored and returned, and it is written into the
     * activity's password field in place of the typed password.
     */
    private String sessionKey;

    LoginTask(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return loginInBackground(params);
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        onLoginResult(result);
    }

    @Override
    protected void onProgressUpdate(Integer... errCode) {
        showLoginError(errCode);
    }

    /**
     * params[0] is the account name and params[1] the password; with fewer than two parameters an
     * ArrayIndexOutOfBoundsException is thrown before any network call.
     */
    protected Boolean loginInBackground(String... params) {
        accountName = params[0];
        password = params[1];
        boolean isSuccess = true;
        try {
			CloudConnector connector = CloudConnector.getInstance(activity
					.getBaseContext());
			sessionKey = connector.appLogin(accountName, password,
					activity.getPackageName()).key;
            String[] names = connector.fetchAccountNames(sessionKey);
            // The account name is replaced with the first name the server returns; an empty list
            // is a protocol error.
            if (names.length == 0 || names[0].length() == 0) {
                throw new ClientProtocolException("no account name");
            }
            accountName = names[0];
        } catch (ClientProtocolException e) {
            // Protocol and URI errors both report 2012, while other I/O errors report 2011. This
            // catch must stay before the IOException one because ClientProtocolException is a
            // subclass of IOException.
            isSuccess = false;
            publishProgress(2012);
            e.printStackTrace();
        } catch (URISyntaxException e) {
            isSuccess = false;
            publishProgress(2012);
            e.printStackTrace();
        } catch (IOException e) {
            isSuccess = false;
            publishProgress(2011);
            e.printStackTrace();
        } catch (NebulaException e) {
            isSuccess = false;
            // Server errors pass their own code through, such as 566 or 565, which showLoginError
            // maps to field errors.
            publishProgress(e.getErrorCode());
            e.printStackTrace();
        }
        return isSuccess;
    }

    protected void onLoginResult(Boolean isSuccess) {
        // The dialog is dismissed only when it exists and is showing, which avoids calling
        // dismissDialog on a dialog that was never created.
        if (activity.loginDialog != null	&& activity.loginDialog.isShowing()) {
			activity.dismissDialog(3001);
		}

        // On failure only the dialog is dismissed; the activity stays open with the error already
        // shown from onProgressUpdate.
        if (isSuccess) {
            activity.accountName = accountName;
            activity.password = sessionKey;
            Intent intent = new Intent();
            intent.putExtra("account_name", accountName);
            intent.putExtra("session_key", sessionKey);
            activity.setResult(Activity.RESULT_OK, intent);
            AccountAuthenticatorHelper.storeCredentials(activity, accountName, sessionKey, null);
            Toast.makeText(activity, activity.getText(R.string.toast_login_successful),
                    Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }

    @Override
    protected void onPreExecute() {
        activity.showDialog(3001);
    }

    protected void showLoginError(Integer... errCode) {
        // Only the first code is read. 566 marks the name box and 565 the password box; every
        // other code, including 2011 and 2012, opens error dialog 1001.
        switch (errCode[0]) {
            case 566:
                activity.showNameError(R.string.error_account_not_exist);
                break;
            case 565:
                activity.showPasswordError(R.string.error_password_not_correct);
                break;
            default:
                NetworkUtils.showErrorDialog(activity, 1001);
                break;
        }
    }

}
