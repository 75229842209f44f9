/*
 * Dialog button listener that closes its dialog on any button press.
 */
package com.daldato.sync;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
	final mainActivity activity;

	DismissDialogListener(mainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
