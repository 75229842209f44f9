/*
 * Shows a progress dialog for the running update download, with buttons to keep downloading or
 * stop, and is opened from the download notification. Its progressHandler is registered with the
 * shared AutoUpdate only between onResume and onPause, so percent updates reach the dialog only
 * while it is in front.
 */
package com.daldato.sync.autoUpdate;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.daldato.sync.R;
import com.daldato.sync.widget.CustomAlertBuilder;
import com.daldato.sync.widget.CustomAlertDialog;

public class StopDownloadDialogActivity extends Activity {
	
	CustomAlertDialog progressDialog;
	public Handler progressHandler = new DownloadProgressHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stopdownload_dialog_activity);
		final CustomAlertBuilder builder = new CustomAlertBuilder(this);
		builder.setTitle(getString(R.string.sync_app_name)
				+ " "
				+ getString(R.string.dlg_stopdownload_title));
		builder.showProgress(R.string.dlg_stopdownload_downloading);
		// The positive button carries the cancel string but keeps the download running; the
		// negative confirm button is the one that stops it.
		builder.setPositiveButton(R.string.dlg_stopdownload_cancel, new ContinueDownloadListener(this));
		builder.setNegativeButton(R.string.dlg_stopdownload_confirm, new StopConfirmListener(this));
		progressDialog = builder.create();
		// Cancelling the dialog closes the activity the same way as the keep-downloading button.
		progressDialog.setOnCancelListener(new CancelDialogListener(this));
	}
	@Override
	protected void onResume() {
		super.onResume();
		AutoUpdate autoUpdate = AutoUpdate.getInstance(getApplicationContext(), null);
		// Registered here and cleared in onPause, so AutoUpdate does not post progress to a paused
		// activity.
		autoUpdate.setProgressHandler(progressHandler);
		if(progressDialog != null) {
			progressDialog.show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		AutoUpdate autoUpdate = AutoUpdate.getInstance(this, null);
		autoUpdate.setProgressHandler(null);
	}
}
