/*
 * Updates StopDownloadDialogActivity from the messages AutoUpdate sends to the progressHandler it
 * has registered. what 0 carries a percent in arg1 that sets the progress bar and text. what 1 is
 * sent when a download result arrives, and it closes the activity.
 */
package com.daldato.sync.autoUpdate;

import android.os.Handler;
import android.os.Message;

import com.daldato.sync.R;

class DownloadProgressHandler extends Handler {
    final StopDownloadDialogActivity activity;

    DownloadProgressHandler(StopDownloadDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                int percent = msg.arg1;
                activity.progressDialog.setProgress(percent);
                String text = activity
                        .getString(R.string.dlg_stopdownload_downloading)
                        + percent + "%";
                activity.progressDialog.setProgressText(text);
                break;
            case 1:
                activity.finish();
            default:
                break;
        }
    }
}
