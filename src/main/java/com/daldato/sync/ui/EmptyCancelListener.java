/*
 * Cancel handler that does nothing when the dialog is cancelled; its holder reference goes unused.
 */
package com.daldato.sync.ui;

import android.content.DialogInterface;

class EmptyCancelListener implements DialogInterface.OnCancelListener {
    final PhoneBindCallback holder;

    EmptyCancelListener(PhoneBindCallback holder) {
        this.holder = holder;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
