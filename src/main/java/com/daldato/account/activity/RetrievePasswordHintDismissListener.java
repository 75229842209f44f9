/*
 * Positive-button listener for the recovery hint dialog that only dismisses the dialog it was
 * clicked in.
 */
package com.daldato.account.activity;

import android.content.DialogInterface;

class RetrievePasswordHintDismissListener implements
		DialogInterface.OnClickListener {
	
	final RetrievePasswordActivity activity;
		
	RetrievePasswordHintDismissListener(RetrievePasswordActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
	
}
