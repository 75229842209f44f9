/*
 * Dialog button handler that starts a CheckUpdateTask for the settings activity unless one is
 * already running. With no network it shows the no-network dialog instead. The new task is stored
 * in updateTask, so the running check sees it on the next click.
 */
package com.daldato.sync.ui;

import android.content.DialogInterface;

import com.daldato.sync.utils.MiscUtil;

class PhoneBindOkListener implements DialogInterface.OnClickListener {
    final SettingMessageHandler host;

    PhoneBindOkListener(SettingMessageHandler host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!MiscUtil.isTaskRunning(host.settingActivity.updateTask)) {
            if (!host.settingActivity.isNetworkAvailable()) {
                host.settingActivity.showNoNetworkDialog();
            }
            else {
                host.settingActivity.updateTask = new CheckUpdateTask(host.settingActivity);
                host.settingActivity.updateTask.execute();
            }
        }
    }
}
