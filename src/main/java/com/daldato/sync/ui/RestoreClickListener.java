/*
 * Handles the restore button for one backup entry: with no network it shows the adapter's
 * no-network dialog and stops, otherwise it shows a yes/no hint dialog whose yes button gets a
 * ConfigSaveListener built from this listener.
 */
package com.daldato.sync.ui;

import android.view.View;

import com.daldato.sync.R;
import com.daldato.sync.model.backup.BackupEntry;
import com.daldato.sync.widget.CustomAlertBuilder;

class RestoreClickListener implements View.OnClickListener {
    final BackupListAdapter fragment;
    final BackupEntry item;
    final boolean contactChecked;
    final boolean smsChecked;
    final boolean callLogChecked;

    RestoreClickListener(BackupListAdapter fragment, BackupEntry item,
                         boolean contactChecked, boolean smsChecked, boolean callLogChecked) {
        this.fragment = fragment;
        this.item = item;
        this.contactChecked = contactChecked;
        this.smsChecked = smsChecked;
        this.callLogChecked = callLogChecked;
    }

    @Override
    public void onClick(View v) {
        if (!fragment.isNetworkAvailable()) {
            fragment.showNoNetworkDialog();
            return;
        }

        // A dialog is built only when the adapter has none or its last one is not showing, so
        // repeated taps while it is up create no second dialog; each new one replaces the
        // adapter's settingsDialog field.
        if (fragment.settingsDialog == null || (fragment.settingsDialog != null && !fragment.settingsDialog.isShowing())) {
            CustomAlertBuilder builder = new CustomAlertBuilder(fragment.context);
            builder.setTitle(R.string.dlg_title_hint);
            builder.setMessage(R.string.backup_dlg_select_data_to_restore_hint);
            builder.setPositiveButton(R.string.dlg_yes, new ConfigSaveListener(RestoreClickListener.this));
            builder.setNegativeButton(R.string.dlg_no, null);
            fragment.settingsDialog = builder.create();
            fragment.settingsDialog.show();
        }
    }
}
