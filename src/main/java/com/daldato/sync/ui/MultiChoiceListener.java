/*
 * Multi-choice click listener with an empty body, so ticking or unticking an item changes no
 * activity state from here.
 */
package com.daldato.sync.ui;

import android.content.DialogInterface;

class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final BackupAndRestoreActivity activity;

    MultiChoiceListener(BackupAndRestoreActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
    }
}
