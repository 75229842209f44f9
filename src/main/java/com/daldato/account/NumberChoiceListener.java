/*
 * Handles a tap in the SIM chooser: which indexes choices in the order of the dialog's labels, so
 * the tapped SIM's id becomes the manager's slot before the number is requested with the stored
 * verify code.
 */
package com.daldato.account;

import android.content.DialogInterface;

import com.daldato.account.device.SimCardInfo;

class NumberChoiceListener implements DialogInterface.OnClickListener {
    final SimCardInfo[] choices;

    final String message;

    final BindPhoneManager manager;

    NumberChoiceListener(BindPhoneManager manager, SimCardInfo[] choices,
            String message) {
        this.manager = manager;
        this.choices = choices;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        manager.selectedSlot = choices[which].simId;
        manager.requestMoNumber(message);
    }
}
