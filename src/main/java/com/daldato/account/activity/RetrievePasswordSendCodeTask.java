/*
 * Background request for a password recovery code, run from the retrieve password screen with a
 * phone number and a code as parameters. onPreExecute shows progress dialog 1003, and the worker
 * calls requestRecover with the phone number. Any failure is sent as an error code through
 * publishProgress and shown as a toast on the UI thread. onSendCodeResult then dismisses the
 * dialog and shows a success toast when the request worked.
 */
package com.daldato.account.activity;

import android.os.AsyncTask;
import android.widget.Toast;

import com.prilelor.client.api.NebulaException;
import com.daldato.account.net.CloudConnector;
import com.daldato.sync.R;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.http.client.ClientProtocolException;

class RetrievePasswordSendCodeTask extends AsyncTask<String, Integer, Boolean> {
    
	final RetrievePasswordActivity activity;
	
	private String phoneNumber;
	
	private String code;
	
    RetrievePasswordSendCodeTask(RetrievePasswordActivity activity) {
    	this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return sendCodeInBackground(params);
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        onSendCodeResult(result);
    }

    @Override
    protected void onProgressUpdate(Integer... errCode) {
        showSendCodeError(errCode);
    }

    /**
     * Needs at least two parameters; fewer throws ArrayIndexOutOfBoundsException on the worker
     * thread.
     */
    protected Boolean sendCodeInBackground(String... params) {
        phoneNumber = params[0];
        code = params[1];
        boolean isSuccess = true;
        try {
        	CloudConnector connector = CloudConnector.getInstance(activity.getBaseContext());
            connector.requestRecover(phoneNumber);
        } catch (ClientProtocolException e) {
            // Same mapping as the login task: protocol and URI errors give 2012, other I/O errors
            // 2011, and server errors keep their own code.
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
            publishProgress(e.getErrorCode());
            e.printStackTrace();
        }
        return isSuccess;
    }

    protected void onSendCodeResult(Boolean result) {
    	// The dialog is dismissed only while it exists and is showing, which avoids calling
    	// dismissDialog on one that was never created.
    	if (activity.codeDialog != null && activity.codeDialog.isShowing()) {
    		activity.dismissDialog(1003);
    	}
    	// On failure nothing more happens here; the toast from onProgressUpdate is the only
    	// feedback.
    	if (result) {
    		Toast.makeText(activity, activity.getText(R.string.toast_send_code_successful), Toast.LENGTH_SHORT).show();
    	}
    }

    @Override
    protected void onPreExecute() {
    	activity.showDialog(1003);
    }

    protected void showSendCodeError(Integer... errCode) {
        // 926 or 927 shows the too-frequent toast, 928 or 929 the limit-exceeded toast, and any
        // other code, such as 2011, the generic failure toast.
        switch (errCode[0]) {
            case 926:
            case 927:
                Toast.makeText(activity, activity.getText(R.string.error_request_code_too_frequent),
                        Toast.LENGTH_SHORT).show();
                break;
            case 928:
            case 929:
                Toast.makeText(activity, activity.getText(R.string.error_request_code_limit_exceed),
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(activity, activity.getText(R.string.toast_send_code_failed),
                        Toast.LENGTH_SHORT).show();
                break;
        }
    }
    
}
