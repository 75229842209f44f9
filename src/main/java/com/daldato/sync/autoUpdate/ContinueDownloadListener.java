/*
 * Handles the dialog's positive button: it dismisses the dialog and leaves the activity through
 * onBackPressed, sending nothing to AutoUpdate, so the download is not cancelled.
 */
package com.daldato.sync.autoUpdate;

import android.content.DialogInterface;

class ContinueDownloadListener implements DialogInterface.OnClickListener {
    final StopDownloadDialogActivity activity;

    ContinueDownloadListener(StopDownloadDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.onBackPressed();
    }
}
