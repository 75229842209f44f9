/*
 * Click handler that pops up an alert dialog with the user agreement title and text. Its single
 * confirm button has a null listener, so clicking it only closes the dialog.
 */
package com.daldato.account.activity;

import android.app.AlertDialog;
import android.view.View;

import com.daldato.sync.R;

class ContractDialogListener implements View.OnClickListener {

	final RegisterActivity activity;
	
	ContractDialogListener(RegisterActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
        dlg.setPositiveButton(R.string.button_confirm, null);
        dlg.setMessage(R.string.user_contract_content).setTitle(R.string.user_agreement_title);
        dlg.show();
    }
    
};
