package com.daldato.account;

import android.content.DialogInterface;

import com.daldato.account.telephony.SimCard;

/**
 * Records the SIM the user picked and continues by requesting the MO number; message is passed on
 * as the verify code.
 */
class NumberChoiceListener implements DialogInterface.OnClickListener {
    final SimCard[] choices;

    final String message;

    final BindPhoneManager manager;

    NumberChoiceListener(BindPhoneManager manager, SimCard[] choices,
            String message) {
        this.manager = manager;
        this.choices = choices;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // which is an index into the labels built from the same choices array.
        manager.selectedSlot = choices[which].slotId;
        manager.requestMoNumber(message);
    }
}
