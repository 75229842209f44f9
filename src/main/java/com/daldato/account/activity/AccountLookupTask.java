/*
 * Looks up the phone number bound to an account name off the UI thread, then moves on to
 * RetrievePasswordActivity with a fade animation. onPreExecute shows the activity's dialog 3000.
 * fetchBindedPhone stores the account name and phone in fields that the UI-thread callbacks read
 * later. Each failure is sent through publishProgress as an integer code, and showLookupError
 * turns that code into a field error or a dialog. onPhoneLookupResult then closes the wait dialog,
 * and only on success does it start the transition.
 */
package com.daldato.account.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.prilelor.client.api.NebulaException;
import com.daldato.account.util.NetworkUtils;
import com.daldato.account.net.CloudConnector;
import com.daldato.sync.R;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.http.client.ClientProtocolException;

class AccountLookupTask extends AsyncTask<String, Integer, Boolean> {

    final LoginActivity activity;

    AccountLookupTask(LoginActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return fetchBindedPhone(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onPhoneLookupResult(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        showLookupError(values);
    }

    /**
     * Written on the background thread in fetchBindedPhone and read on the UI thread in
     * onPhoneLookupResult and showLookupError; phoneNumber stays null when the lookup fails.
     */
    private String accountName;
    private String phoneNumber;
    
    protected Boolean fetchBindedPhone(String... params) {
        boolean result = false;
        
        try {
            // params must hold at least one element; an empty array throws
            // ArrayIndexOutOfBoundsException, which none of the catches below handle.
            accountName = params[0];
            CloudConnector connector = CloudConnector.getInstance(activity.getBaseContext());
            phoneNumber = connector.getBoundPhone(accountName);
            result = true;
        }
        catch (ClientProtocolException e) {
            publishProgress(2012);
            e.printStackTrace();
        }
        catch (URISyntaxException e) {
            publishProgress(2012);
            e.printStackTrace();
        }
        catch (IOException e) {
            publishProgress(2011);
            e.printStackTrace();
        }
        catch (NebulaException e) {
            // The server's own error code is forwarded unchanged, so showLookupError can tell, for
            // example, 566 apart from 556.
            publishProgress(e.getErrorCode());
            e.printStackTrace();
        }
        
        return result;
    }

    protected void onPhoneLookupResult(Boolean result) {
        // The dialog is dismissed on both success and failure; on failure the error display comes
        // from onProgressUpdate.
        if ((null != activity.verifyDialog) && (activity.verifyDialog.isShowing())) {
            activity.dismissDialog(3000);
        }

        if (result.booleanValue()) {
            Intent recoverIntent = new Intent();
            recoverIntent.setClass(activity, RetrievePasswordActivity.class);
            recoverIntent.putExtra("phone_number", phoneNumber);
            recoverIntent.putExtra("account_name", accountName);
            
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fade);
            animation.setAnimationListener(new OpenRetrievePasswordListener(this, recoverIntent));
            // Fill-after keeps parent_view in the animation's end state until the listener, which
            // holds the intent, reacts.
            animation.setFillEnabled(true);
            animation.setFillAfter(true);
            activity.findViewById(R.id.parent_view).startAnimation(animation);
        }
    }

    @Override
    protected void onPreExecute() {
        activity.showDialog(3000);
    }

    protected void showLookupError(Integer... values) {

        // Only the first published value is read. Codes 2011 and 2012 from the network catches,
        // and any server code not listed, go to the generic 1001 error dialog.
        switch (values[0]) {
            case 566: {
                activity.showNameError(R.string.error_account_not_exist);
                break;
            }
            case 556: {
                // The message is formatted with the account name, and the confirm button only
                // dismisses this dialog.
                new AlertDialog.Builder(activity)
                .setTitle(R.string.retrieve_password_fail_title)
                .setMessage(activity.getString(R.string.no_binded_phone_message, accountName))
                .setNegativeButton(activity.getText(R.string.button_confirm), new DismissClickListener(this))
                .create().show();
                break;
            }
            default: {
                NetworkUtils.showErrorDialog(activity, 1001);
            }
        }

    }
}
