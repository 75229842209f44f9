/*
 * Fetches the phone number bound to an account on the recovery screen. It then asks the user
 * whether to send a recovery code to that number. The name and number are kept in package-private
 * fields so that RecoverSendClickListener can start the send-code task from the prompt. A failed
 * lookup shows a no-bound-phone dialog or a generic error.
 */
package com.daldato.account.activity;

import android.app.AlertDialog;
import android.os.AsyncTask;

import com.prilelor.client.api.NebulaException;
import com.daldato.account.util.NetworkUtils;
import com.daldato.account.net.CloudConnector;
import com.daldato.sync.R;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.http.client.ClientProtocolException;

class PhoneLookupTask extends AsyncTask<String, Integer, Boolean> {

    /**
     * Read by RecoverSendClickListener after the lookup; phoneNumber stays null if getBoundPhone
     * threw.
     */
    String accountName;
    String phoneNumber;
    
    final RetrievePasswordActivity activity;

    PhoneLookupTask(RetrievePasswordActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return lookupPhoneInBackground(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onLookupResult(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        showPhoneLookupError(values);
    }

    protected Boolean lookupPhoneInBackground(String... params) {
        // Requires at least one param, the account name.
        accountName = params[0];

        boolean result = false;
        
        try {
            CloudConnector connector = CloudConnector.getInstance(activity.getBaseContext());
            phoneNumber = connector.getBoundPhone(accountName);
            // Copied into the activity as well, so the number stays available there after this
            // task has finished.
            activity.phoneNumber = phoneNumber;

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

    protected void onLookupResult(Boolean result) {
        // Dialog 1000 belongs to onPreExecute and is closed on both success and failure.
        if ((null != activity.recoverDialog) && (activity.recoverDialog.isShowing())) {
            activity.dismissDialog(1000);
        }

        if (result.booleanValue()) {

            // The prompt shows the account and phone; Send starts the code request through
            // RecoverSendClickListener, and Cancel only closes the prompt.
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.retrieve_password_title)
                    .setMessage(activity.getString(R.string.get_binded_phone_message, accountName, phoneNumber))
                    .setPositiveButton(R.string.button_send, new RecoverSendClickListener(this))
                    .setNegativeButton(R.string.button_cancel, new CancelClickListener(this)).create().show();

        }
    }

    @Override
    protected void onPreExecute() {
        activity.showDialog(1000);
    }

    protected void showPhoneLookupError(Integer... values) {

        switch (values[0]) {
            // Code 556 gives a message-only dialog formatted with the account name; any other code
            // gives the generic 1001 error dialog.
            case 556: {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.retrieve_password_title)
                        .setMessage(activity.getString(R.string.no_binded_phone_message, accountName)).create().show();
                break;
            }
            default: {
                NetworkUtils.showErrorDialog(activity, 1001);
            }
        }
    }

}
