/*
 * Closes StopDownloadDialogActivity through onBackPressed when its progress dialog is cancelled,
 * for example by the back key, without sending AutoUpdate any cancel message.
 */
package com.daldato.sync.autoUpdate;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnCancelListener {
    final StopDownloadDialogActivity activity;

    CancelDialogListener(StopDownloadDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.onBackPressed();
    }
}
