/*
 * Drives the registration-complete screen from bind-phone callbacks. It keeps a single progress
 * dialog: loading shows it, and number readiness, a ready state without a running number lookup,
 * or an account change hide it. A ready number with code 0 starts the SMS upload with the stored
 * account name and token, and any other code goes to onCode for a toast, a screen exit or an error
 * dialog.
 */
package com.daldato.account.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.daldato.account.BindPhoneCallback;
import com.daldato.account.util.AsyncDialogUtils;
import com.daldato.account.util.NetworkUtils;
import com.daldato.sync.R;

class RegisterCompleteCallback implements BindPhoneCallback {

    final RegisterCompleteActivity activity;

    /**
     * Null whenever no dialog has been created or the last one was hidden.
     */
    private Dialog progressDialog;

    RegisterCompleteCallback(RegisterCompleteActivity activity) {
        this.activity = activity;
        progressDialog = null;
    }

    @Override
    public void onStatusChanged(int status, String data, int code) {

    }

    @Override
    public void onLoading() {
        // Repeated onLoading calls do not stack dialogs; a new one is created only when none is
        // showing.
        if (!AsyncDialogUtils.isDialogShowing(progressDialog)) {
            showProgressDialog();
        }
    }

    @Override
    public void onNumberReady(String number, int code) {
        hideProgressDialog();
        // Code 0 means the number is ready to use. For example, code 571 skips the upload and
        // shows the no-SIM toast through onCode.
        if (0 == code) {
            activity.accountManager.startUploadSms(activity.accountName, activity.accountToken);
        } else {
            onCode(code);
        }
    }

    @Override
    public void onCode(int code) {
        // 1761 shows a success toast and leaves the screen, 571 shows a toast only, and 569 or
        // 1762 open the generic 1001 dialog; any other code is ignored.
        switch (code) {
        case 1761:
            Toast.makeText(activity, R.string.toast_success_upload_sms, Toast.LENGTH_SHORT).show();
            activity.onBackPressed();
            break;
        case 571:
            Toast.makeText(activity, R.string.error_no_sim_card, Toast.LENGTH_SHORT).show();
            break;
        case 569:
        case 1762:
            NetworkUtils.showErrorDialog(activity, 1001);
            break;
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onReady() {
        // The dialog is kept while a number lookup is still running, so that later onNumberReady
        // call closes it.
        if (!activity.accountManager.isGetMoNumberRunning()) {
            hideProgressDialog();
        }
    }

    @Override
    public void onStopped() {
    }

    @Override
    public void onAccountChanged() {
        hideProgressDialog();
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    private final void showProgressDialog() {
        progressDialog = ProgressDialog.show(activity,
                activity.getString(R.string.progress_dialog_title_connect_to_server),
                activity.getString(R.string.progress_dialog_message_please_wait));
    }

    private final void hideProgressDialog() {
        AsyncDialogUtils.dismissDialog(progressDialog);
        // Clearing the reference lets the next onLoading create a new dialog.
        progressDialog = null;
    }

}
