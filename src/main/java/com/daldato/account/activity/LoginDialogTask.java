/*
 * Logs an account in off the UI thread and returns the session key to the caller as an
 * account-authenticator result. loginInBackground keeps the name and key in fields, and
 * onLoginResult reads them on the UI thread. On success it stores the credentials, fills a result
 * intent, shows a toast and finishes the activity. Failures are published as integer codes and
 * shown either under the password field or as a generic dialog.
 */
package com.daldato.account.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.prilelor.client.api.NebulaException;
import com.daldato.account.authenticator.AccountAuthenticatorHelper;
import com.daldato.account.util.NetworkUtils;
import com.daldato.account.net.CloudConnector;
import com.daldato.sync.R;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.http.client.ClientProtocolException;

class LoginDialogTask extends AsyncTask<String, Integer, Boolean> {

    private String accountName;
    private String password;
    /**
     * Stays null unless appLogin returns, so onLoginResult reads it only when the result is true.
     */
    private String sessionKey;
    
    final LoginDialogActivity activity;

    LoginDialogTask(LoginDialogActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return loginInBackground(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onLoginResult(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        showLoginError(values);
    }

    protected Boolean loginInBackground(String... params) {
        // Expects account name then password; fewer than two params throws
        // ArrayIndexOutOfBoundsException outside the handled exception types.
        accountName = params[0];
        password = params[1];
        
        boolean result = false;

        try {
            CloudConnector connector = CloudConnector.getInstance(activity.getBaseContext());
            // The app's package name is passed with the credentials, and only the key of the
            // returned object is kept.
            sessionKey = connector.appLogin(accountName, password, activity.getPackageName()).key;
            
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

    protected void onLoginResult(Boolean result) {
        // Dialog 1000 from onPreExecute is closed on every outcome, and only while it is actually
        // showing.
        if ((null != activity.loginDialog) && (activity.loginDialog.isShowing())) {
            activity.dismissDialog(1000);
        }
        
        if (result.booleanValue()) {

            // Update account info
            AccountAuthenticatorHelper.storeCredentials(activity, accountName, sessionKey, null);

            // Return result
            Intent result_intent = new Intent();
            // These keys are the string values of Android AccountManager's boolean result, account
            // name and auth token constants, so an account-manager caller can read the result. The
            // same session key is stored again under session_key.
            result_intent.putExtra("booleanResult", true);
            result_intent.putExtra("authAccount", accountName);
            result_intent.putExtra("authtoken", sessionKey);
            result_intent.putExtra("session_key", sessionKey);
            // The same extras go to the authenticator response and to the activity result, so both
            // paths see identical values.
            activity.setAccountAuthenticatorResult(result_intent.getExtras());
            activity.setResult(Activity.RESULT_OK, result_intent);

            // Display toast
            Toast.makeText(activity, activity.getText(R.string.toast_login_successful), Toast.LENGTH_SHORT).show();
            
            activity.finish();
        }

    }

    @Override
    protected void onPreExecute() {
        activity.showDialog(1000);
    }

    protected void showLoginError(Integer... values) {

        // 565 and 566 reuse the same inline status view with different text; every other code,
        // including 2011 and 2012, opens the generic 1001 dialog.
        switch (values[0]) {
            case 565: {
                activity.passwordStatusMessage.setText(R.string.error_password_not_correct);
                activity.passwordStatusMessage.setVisibility(View.VISIBLE);
                break;
            }
            case 566: {
                activity.passwordStatusMessage.setText(R.string.error_account_not_exist);
                activity.passwordStatusMessage.setVisibility(View.VISIBLE);
                break;
            }
            default: {
                NetworkUtils.showErrorDialog(activity, 1001);
            }
        }
    }

}
