/*
 * Reports phone-binding progress on the settings screen for the account library's callback. Status
 * changes rewrite the password_protect and password_status texts, and result codes become toasts
 * or log warnings. One progress dialog is tracked in a field. onLoading opens it when none is
 * showing, and onNumberReady closes it before either reporting a nonzero code through onCode or
 * offering a send-message confirmation. onReady closes it once no number lookup is running.
 * onStart asks the account manager to show a number chooser with the shared manager's token.
 */
package com.daldato.sync.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.util.Log;
import android.widget.Toast;

import com.daldato.account.BindPhoneCallback;
import com.daldato.account.util.AsyncDialogUtils;
import com.daldato.sync.R;
import com.daldato.sync.account.SyncAccountManager;
import com.daldato.sync.utils.MiscUtil;
import com.daldato.sync.widget.CustomAlertBuilder;

class PhoneBindCallback implements BindPhoneCallback {

    final SettingActivity activity;

    /**
     * Dialog opened by onLoading, or null. hideProgressDialog resets it so the next onLoading
     * builds a new one.
     */
    private Dialog progressDialog;

    PhoneBindCallback(SettingActivity activity) {
        this.activity = activity;
        progressDialog = null;
    }
    
    @Override
    public Activity getActivity() {
        return activity;
    }

    /**
     * Each known status writes both text views, so it fully replaces the earlier display. Unknown
     * statuses are logged and leave the texts unchanged.
     */
    @Override
    public void onStatusChanged(int status, String number, int code) {
        switch (status) {
            case 1:
                activity.password_protect.setText(activity.getString(R.string.phone_bind_not_retrieved_yet));
                activity.password_status.setText("");
                break;
            case 2:
                activity.password_protect.setText(activity.getString(R.string.phone_bind_retreiveing_info));
                activity.password_status.setText("");
                break;
            case 3:
                // Code 103 picks the retry hint and any other code picks the rebind hint; for
                // example, code 103 shows phone_bind_failed_then_click_to_retry.
                boolean isCurrentPhone = (code == 103);
                activity.password_protect.setText(activity.getString(R.string.phone_bind_no_binded_phone));
                activity.password_status.setText(activity.getString(isCurrentPhone ? R.string.phone_bind_failed_then_click_to_retry
                        : R.string.phone_bind_click_to_rebind_current));
                break;
            case 4:
                // The bound number is always shown. The status hint is cleared only when
                // isThisSimBinded returns true.
                boolean ret = activity.accountManager.isThisSimBinded();
                // This is the variable declared under case 3. Switch cases share one scope, so it
                // is assigned here rather than declared again.
                isCurrentPhone = (code == 103);
                activity.password_protect.setText(activity.getString(R.string.phone_bind_with_number, number));
                activity.password_status.setText(ret ? "" : activity.getString(isCurrentPhone ? R.string.phone_bind_failed_then_click_to_retry
                        : R.string.phone_bind_click_to_rebind_current));
                break;
            case 5:
                activity.password_protect.setText(activity.getString(R.string.phone_bind_binding_to_current));
                activity.password_status.setText("");
                break;
            default:
                Log.w("SettingActivity", "Unknown Status: " + status);
                break;
        }
    }

    @Override
    public void onCode(int code) {
        // Codes 569, 571 and 2 show toasts and 1761 shows the sent toast. Any other code is only
        // logged.
        switch (code) {
            case 569:
                Toast.makeText(activity, R.string.network_instable, Toast.LENGTH_LONG).show();
                break;
            case 571:
                Toast.makeText(activity, R.string.error_no_sim, Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(activity, R.string.phone_bind_checking, Toast.LENGTH_SHORT).show();
                break;
            default:
                if (code == 1761) {
                    Toast.makeText(activity, R.string.mms_sended, Toast.LENGTH_SHORT).show();
                }
                else {
                    Log.w("SettingActivity", "Unkonwn Return Code:" + code);
                }
        }
    }

    @Override
    public void onNumberReady(String number, int code) {
        try {
            // The progress dialog is closed before either branch, so it does not stay over the
            // toast or the confirmation dialog.
            hideProgressDialog();
            if (code != 0) {
                onCode(code);
            }
            else {
                // A zero code means a number is ready: the yes button hands this callback to
                // BackupConfirmClickListener, and cancelling goes to EmptyCancelListener.
                CustomAlertBuilder builder = new CustomAlertBuilder(activity);
                builder.setTitle(R.string.dlg_title_send_msg);
                builder.setMessage(R.string.dlg_click_to_send);
                builder.setPositiveButton(R.string.dlg_yes, new BackupConfirmClickListener(this));
                builder.setOnCancelListener(new EmptyCancelListener(this));
                builder.create().show();
            }
        }
        catch (Exception e) {
            // Any exception while closing or building the dialogs is printed and otherwise
            // dropped.
            e.printStackTrace();
        }
    }

    @Override
    public void onLoading() {
        // While the dialog is showing, further onLoading calls do not stack a second one.
        if (!AsyncDialogUtils.isDialogShowing(progressDialog)) {
            progressDialog = ProgressDialog.show(activity, activity
                    .getString(R.string.progress_dialog_title_connect_to_server), activity
                    .getString(R.string.progress_dialog_message_please_wait));
        }
    }

    @Override
    public void onStart() {
        SyncAccountManager manager = SyncAccountManager.getInstance(activity);
        activity.accountManager.showNumberChooser(manager.getToken());
    }

    @Override
    public void onReady() {
        // The dialog stays open while isGetMoNumberRunning is true.
        if (!activity.accountManager.isGetMoNumberRunning()) {
            hideProgressDialog();
        }
    }

    @Override
    public void onAccountChanged() {
    }

    @Override
    public void onStopped() {
    }

    /**
     * Clearing the field after the dismiss lets onLoading's showing check start fresh.
     */
    private final void hideProgressDialog() {
        MiscUtil.dismissDialog("SettingActivity", progressDialog);
        progressDialog = null;
    }

}
