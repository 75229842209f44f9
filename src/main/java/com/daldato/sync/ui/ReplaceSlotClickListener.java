/*
 * Click handler on a backup slot that asks the user to confirm replacing it. The yes button gets a
 * SendSlotMessageListener built from this listener, so it can reach the adapter and slot. The no
 * button has no listener.
 */
package com.daldato.sync.ui;

import android.view.View;

import com.daldato.sync.R;
import com.daldato.sync.model.backup.BackupEntry;
import com.daldato.sync.widget.CustomAlertBuilder;

class ReplaceSlotClickListener implements android.view.View.OnClickListener {

    final BackupSummaryAdapter holder;

    final BackupEntry slot;

    ReplaceSlotClickListener(BackupSummaryAdapter holder, BackupEntry slot) {
        this.holder = holder;
        this.slot = slot;
    }

    @Override
    public void onClick(View v) {
        // The adapter holds one dialog. A click while that dialog is still showing does nothing,
        // so repeated taps open only one confirmation.
        if (holder.dialog == null || !holder.dialog.isShowing()) {
            final CustomAlertBuilder builder = new CustomAlertBuilder(holder.context);
            builder.setTitle(R.string.dlg_title_hint);
            builder.setMessage(R.string.backup_dlg_confirm_to_replace_slot);
            builder.setPositiveButton(R.string.dlg_yes, new SendSlotMessageListener(this));

            builder.setNegativeButton(R.string.dlg_no, null);
            holder.dialog = builder.create();
            holder.dialog.show();
        }

    }

}
