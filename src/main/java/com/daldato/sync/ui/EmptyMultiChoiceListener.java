/*
 * Multi-choice handler whose click does nothing, so toggling an item starts no work here; the
 * adapter reference goes unused.
 */
package com.daldato.sync.ui;

import android.content.DialogInterface;

class EmptyMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final BackupListAdapter fragment;

    EmptyMultiChoiceListener(BackupListAdapter fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
    }
}
