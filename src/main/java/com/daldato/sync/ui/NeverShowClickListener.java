package com.daldato.sync.ui;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daldato.sync.R;
import com.daldato.sync.SyncOperationHandler;

/**
 * Toggles the stored "setting_notify_deleting" flag each time the dialog's "never show" row is
 * clicked.
 */
class NeverShowClickListener implements View.OnClickListener {
    final UiMessageHandler owner;

    final RelativeLayout layout;

    NeverShowClickListener(UiMessageHandler handler, RelativeLayout layout) {
        this.owner = handler;
        this.layout = layout;
    }

    public void onClick(View v) {
        SyncOperationHandler SyncHandler = SyncOperationHandler.getInstance((Context) owner.ui, (Handler) null);

        String keyOfNeverShowInDialog = "setting_notify_deleting";
        boolean currentNotifyDeletingSettings = SyncHandler
                .loadSetting(keyOfNeverShowInDialog, true);

        ImageView imageView;
        imageView = (ImageView) layout.findViewById(R.id.dlg_finish_sync_never_show_image);
        // The icon reflects the value read before the toggle, default true. Example: stored true
        // shows the checked icon and then saves false.
        if (currentNotifyDeletingSettings == true) {
            imageView.setBackgroundResource(R.drawable.dialog_checked);
        } else {
            imageView.setBackgroundResource(R.drawable.dialog_unchecked);
        }
        // change currentNotifyDeletingSettings into the opposite
        // one for the next time using
        SyncHandler.saveSetting(keyOfNeverShowInDialog, !currentNotifyDeletingSettings);
    }
}
