/*
 * Registers a new account and then logs into it, off the UI thread. The resulting token is stored
 * and passed on to RegisterCompleteActivity through a fade animation. onPreExecute shows dialog
 * 5000. registerInBackground fills the name, password and token fields that onRegisterResult reads
 * on the UI thread. Published server codes become name or password errors, or a generic dialog.
 */
package com.daldato.account.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.prilelor.client.api.NebulaException;
import com.daldato.account.authenticator.AccountAuthenticatorHelper;
import com.daldato.account.util.NetworkUtils;
import com.daldato.account.net.CloudConnector;
import com.daldato.sync.R;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.http.client.ClientProtocolException;

class RegisterTask extends AsyncTask<String, Integer, Boolean> {

    private Context context;

    private String accountName;
    private String password;
    /**
     * Stays null unless both register and appLogin succeed.
     */
    private String accountToken;
    /**
     * Built in onPreExecute on the UI thread; no method here reads it.
     */
    private AccountAuthenticatorHelper accountManagerHelper;
    
    final RegisterActivity activity;

    RegisterTask(RegisterActivity activity, Context context) {
        super();
        this.activity = activity;
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return registerInBackground(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onRegisterResult(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        showRegisterError(values);
    }

    protected Boolean registerInBackground(String... params) {
        // Expects account name then password.
        accountName = params[0];
        password = params[1];

        boolean result = false;
        try {         
            CloudConnector connector = CloudConnector.getInstance(activity.getBaseContext());
            connector.register(accountName, password);
            // The login runs only after register returns. If register succeeds but appLogin
            // throws, the account exists on the server, yet the task reports failure.
            accountToken = connector.appLogin(accountName, password, activity.getPackageName()).key;
            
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

    protected void onRegisterResult(Boolean result) {
        // Dialog 5000 from onPreExecute is closed on every outcome before anything else happens.
        if ((null != activity.progressDialog) && (activity.progressDialog.isShowing())) {
            activity.dismissDialog(5000);
        }
        
        if (result) {
            // Cleared before the screen changes, so the activity's pause handling no longer shows
            // its notification.
            activity.showNotificationOnPause = false;
            
            // Credentials are stored, then copied into the activity, before the next screen is
            // reached; the intent carries the same name and token.
            AccountAuthenticatorHelper.storeCredentials(activity, accountName, accountToken, null);
            
            activity.accountName = accountName;
            activity.sessionKey = accountToken;
            
            Intent registerCompleteIntent = new Intent();
            registerCompleteIntent.setClass(activity, RegisterCompleteActivity.class);
            registerCompleteIntent.putExtra("account_name", accountName);
            registerCompleteIntent.putExtra("account_token", accountToken);
            
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fade);
            animation.setAnimationListener(new OpenRegisterCompleteListener(this, registerCompleteIntent));
            // Fill-after holds the faded end state on parent_view until the listener that holds
            // the intent reacts.
            animation.setFillEnabled(true);
            animation.setFillAfter(true);
            activity.findViewById(R.id.parent_view).startAnimation(animation);
        }

    }

    @Override
    protected void onPreExecute() {        
        activity.showDialog(5000);
        accountManagerHelper = new AccountAuthenticatorHelper(activity);
    }

    protected void showRegisterError(Integer... values) {
        // 558, 557/568 and 553 are shown on the name field, and 559 on the password field;
        // anything else, including 2011 and 2012, opens the generic 1001 dialog.
        switch (values[0]) {
            case 558: {
                activity.showNameError(R.string.error_account_invalid);
                break;
            }
            case 557:
            case 568: {
                activity.showNameError(R.string.error_account_duplicated);
                break;
            }
            case 553: {
                activity.showNameError(R.string.error_account_too_long);
                break;
            }
            case 559: {
                activity.showPasswordError(R.string.error_password_invalid);
                break;
            }
            default: {
                NetworkUtils.showErrorDialog(activity, 1001);
            }
        }
    }

}
