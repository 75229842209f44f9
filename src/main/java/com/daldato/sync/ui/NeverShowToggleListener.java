/*
 * Toggles the notify-deleting setting from the finish dialog's never-show area and swaps the check
 * image to match.
 */
package com.daldato.sync.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daldato.sync.R;
import com.daldato.sync.SyncOperationHandler;

class NeverShowToggleListener implements View.OnClickListener {
    final DXSyncUI ui;
    final RelativeLayout layout;

    NeverShowToggleListener(DXSyncUI ui, RelativeLayout layout) {
        this.ui = ui;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        SyncOperationHandler handler =
                SyncOperationHandler.getInstance(ui, null);

        // The image reflects the value before the tap: a stored true, or no stored value since the
        // default is true, draws it checked and saves false; the next tap unchecks it and saves
        // true.
        boolean enable = handler.loadSetting("setting_notify_deleting", true);
        ImageView image = (ImageView) layout.findViewById(R.id.dlg_finish_sync_never_show_image);
        if (enable) {
            image.setBackgroundResource(R.drawable.dialog_checked);
        } else {
            image.setBackgroundResource(R.drawable.dialog_unchecked);
        }
        handler.saveSetting("setting_notify_deleting", !enable);
    }
}
