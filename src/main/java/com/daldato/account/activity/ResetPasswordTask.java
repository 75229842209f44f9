/*
 * Completes password recovery: it sends the account name, the recovery code and a new password,
 * and receives a session key back. On success it sets an OK result with the name and key, shows a
 * toast, stores the credentials and finishes with a fade. Error codes published from the
 * background thread become errors on the code or password field, with focus moved there, or a
 * generic dialog.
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

class ResetPasswordTask extends AsyncTask<String, Integer, Boolean> {
    
    private String accountName;
    /**
     * Stays null unless resetPassword returns; it is read only on success.
     */
    private String sessionKey;
    
    final RetrievePasswordActivity activity;

    ResetPasswordTask(RetrievePasswordActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return resetPasswordInBackground(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onResetResult(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        showResetError(values);
    }

    protected Boolean resetPasswordInBackground(String... params) {
        accountName = params[0];
        // Callers pass name, code and new password in that order. The connector call below takes
        // the new password before the code, so the indices must not be swapped.
        String recoverCode = params[1];
        String newPassword = params[2];

        boolean result = false;

        try {
            CloudConnector connector = CloudConnector.getInstance(activity.getBaseContext());
            sessionKey = connector.resetPassword(accountName, newPassword, recoverCode).key;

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

    protected void onResetResult(Boolean result) {
        // The dialog shown here is 1005, although the check tests the activity's loginDialog
        // field.
        if ((null != activity.loginDialog) && (activity.loginDialog.isShowing())) {
            activity.dismissDialog(1005);
        }

        if (result.booleanValue()) {

            Intent result_intent = new Intent();
            result_intent.putExtra("account_name", accountName);
            result_intent.putExtra("session_key", sessionKey);
            // The result is set before finish so that the calling activity receives the name and
            // key.
            activity.setResult(Activity.RESULT_OK, result_intent);

            Toast.makeText(activity, activity.getText(R.string.toast_reset_password_successful), Toast.LENGTH_SHORT)
                    .show();

            AccountAuthenticatorHelper.storeCredentials(activity, accountName, sessionKey, null);

            activity.finish();
            // Called right after finish, so the fade becomes this activity's exit transition, with
            // no enter animation.
            activity.overridePendingTransition(0, R.anim.fade);
        }
    }

    @Override
    protected void onPreExecute() {
        activity.showDialog(1005);
    }

    protected void showResetError(Integer... values) {

        // 560 and 554 are both reported on the recovery code field and focus it, while 559 focuses
        // the new password field; other codes open the generic 1001 dialog.
        switch (values[0]) {
            case 560: {
                activity.showCodeError(R.string.error_recover_code_incorrect);
                activity.recoverCodeBox.requestFocus();
                break;
            }
            case 554: {
                activity.showCodeError(R.string.error_recover_code_expired);
                activity.recoverCodeBox.requestFocus();
                break;
            }
            case 559: {
                activity.showPasswordError(R.string.error_new_password_invalid);
                activity.newPasswordBox.requestFocus();
                break;
            }
            default: {
                NetworkUtils.showErrorDialog(activity, 1001);
            }
        }

    }
}
