/*
 * Updates SettingActivity's views and dialogs by message code on the looper thread it was created
 * on. The codes cover online and offline status, a send-message prompt, a password status line and
 * the outcome of an update check. Codes it does not handle go to SyncDialogHelper.
 */
package com.daldato.sync.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.daldato.sync.R;
import com.daldato.sync.SyncDialogHelper;
import com.daldato.sync.model.message.MmsInfo;
import com.daldato.sync.utils.MiscUtil;
import com.daldato.sync.widget.CustomAlertBuilder;
import com.daldato.sync.widget.CustomAlertDialog;

/**
 * Handler for message from SettingActivity.
 */
class SettingMessageHandler extends Handler {

    final SettingActivity settingActivity;

    SettingMessageHandler(SettingActivity pActivity) {
        super();
        this.settingActivity = pActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 10: // went online
                // Shows online only if the settings still report online when the message is
                // handled; code 11 switches to offline without any such check.
                if (settingActivity.settings.isOnline()) {
                    settingActivity.online_text.setText(R.string.online);
                    settingActivity.online_text.setTextColor(settingActivity.getResources()
                            .getColorStateList(R.color.online_color));
                    settingActivity.online_image.setBackgroundResource(R.drawable.setting_zaixian);
                }
                break;

            case 11: // went offline
                settingActivity.online_text.setText(R.string.offline);
                settingActivity.online_text.setTextColor(settingActivity.getResources()
                        .getColorStateList(R.color.offline_color));
                settingActivity.online_image.setBackgroundResource(R.drawable.setting_lixian);
                break;

            case 962: { // ask the user to send a message
                // msg.obj must be an MmsInfo. The Yes button receives it, and cancelling goes to
                // PwdCancelListener.
                MmsInfo mms = (MmsInfo) (msg.obj);
                CustomAlertBuilder builder = new CustomAlertBuilder(settingActivity);
                builder.setTitle(R.string.dlg_title_send_msg);
                builder.setMessage(R.string.dlg_click_to_send);
                builder.setPositiveButton(R.string.dlg_yes, new BindSuccessListener(this, mms));
                builder.setOnCancelListener(new PwdCancelListener(this));
                // Exceptions from create or show are swallowed, so a failed dialog leaves the
                // handler running and nothing is shown.
                try {
                    CustomAlertDialog dlg = builder.create();
                    dlg.show();
                } catch (Exception e) {
                    // ignored
                }
            }
                break;
            case 961:
                settingActivity.password_status.setText(R.string.try_send_to_server);
                break;

            // Consumed here with no effect, so it is not forwarded to SyncDialogHelper.
            case 1004:
                break;

            case 1002: { // update check completed
                // The progress dialog is dismissed before the updateChecked check, so it closes
                // even when the result is then dropped.
                MiscUtil.dismissDialog("SettingActivity", settingActivity.updateDialog);

                // When updateChecked is already set, no result dialog is shown.
                if (settingActivity.updateChecked) {
                    return;
                }

                Bundle data = msg.getData();
                // result 0 means the check failed, 1 no update and 2 an update found; other values
                // show nothing. getInt returns 0 for a missing key, which lands in the failure
                // case.
                int result = data.getInt("result");
                switch (result) {
                    case 0: {
                        CustomAlertBuilder builder = new CustomAlertBuilder(settingActivity);
                        builder.setTitle(R.string.dlg_check_update_failed_title);
                        builder.setMessage(R.string.dlg_check_update_failed_msg);
                        // Retry goes to PhoneBindOkListener and No goes to
                        // DismissBindDialogListener.
                        builder.setPositiveButton(R.string.dlg_retry, new PhoneBindOkListener(this));
                        builder.setNegativeButton(R.string.dlg_no,
                                new DismissBindDialogListener(this));

                        CustomAlertDialog dlg;
                        try {
                            dlg = builder.create();
                            dlg.show();
                        } catch (Exception e) {
                            // ignored
                        }
                    }
                        break;

                    case 1: { // no update available
                        CustomAlertBuilder builder = new CustomAlertBuilder(settingActivity);
                        builder.setTitle(R.string.dlg_update_title);
                        builder.setMessage(R.string.dlg_update_no_new);
                        builder.setPositiveButton(R.string.dlg_yes, new DismissBindErrorListener(
                                this));

                        CustomAlertDialog dlg;
                        try {
                            dlg = builder.create();
                            dlg.show();
                        } catch (Exception e) {
                            // ignored
                        }
                    }
                        break;

                    case 2: {
                        int priority = data.getInt("priority");

                        int newVersionCode = data.getInt("newVersionCode");
                        String newVersionName = data.getString("newVersionName");
                        String description = data.getString("description"); // may be null

                        // createUpdateDialog may return null, and then nothing is shown.
                        Dialog dlg = settingActivity.createUpdateDialog(priority, newVersionCode,
                                newVersionName, description);
                        if (dlg != null) {
                            try {
                                dlg.show();
                            } catch (Exception e) {
                                // ignored
                            }
                        }
                    }
                        break;
                }
            }
                break;

            default:
                // Passes the activity's handler field, not this instance, along with the message.
                SyncDialogHelper.handleMessage(msg, settingActivity, settingActivity.handler);
                break;
        }
    }

}
