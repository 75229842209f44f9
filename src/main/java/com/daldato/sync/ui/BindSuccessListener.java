/*
 * Dialog button handler for a successful bind: on click it runs the settings activity's
 * checkUpdate, sends the held MmsInfo through MiscUtil.sendSms, closes the dialog, sets the
 * password status to binding_pwd and shows a short sent toast.
 */
package com.daldato.sync.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.daldato.sync.R;
import com.daldato.sync.model.message.MmsInfo;
import com.daldato.sync.utils.MiscUtil;

class BindSuccessListener implements DialogInterface.OnClickListener {
    final SettingMessageHandler host;

    /**
     * Message info handed to MiscUtil.sendSms on each click; it is fixed at construction.
     */
    final MmsInfo bindInfo;

    BindSuccessListener(SettingMessageHandler host, MmsInfo bindInfo) {
        this.host = host;
        this.bindInfo = bindInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        host.settingActivity.checkUpdate();
        MiscUtil.sendSms(bindInfo);
        dialog.dismiss();
        host.settingActivity.password_status.setText(R.string.binding_pwd);
        Toast.makeText(host.settingActivity, R.string.mms_sended, Toast.LENGTH_SHORT).show();
    }
}
