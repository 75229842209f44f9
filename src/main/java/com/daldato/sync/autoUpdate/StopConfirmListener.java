/*
 * Negative-button handler that asks AutoUpdate to stop the download by posting CANCEL_DOWNLOAD to
 * its updateHandler, which runs later on that handler's thread. It then dismisses the dialog and
 * leaves the activity.
 */
package com.daldato.sync.autoUpdate;

import android.content.DialogInterface;

class StopConfirmListener implements DialogInterface.OnClickListener {
    final StopDownloadDialogActivity activity;

    StopConfirmListener(StopDownloadDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AutoUpdate autoUpdate = AutoUpdate.getInstance(activity.getApplicationContext(), null);
        autoUpdate.updateHandler.sendEmptyMessage(AutoUpdate.CANCEL_DOWNLOAD);
        dialog.dismiss();
        activity.onBackPressed();
    }
}
