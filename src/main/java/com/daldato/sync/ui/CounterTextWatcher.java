/*
 * Keeps the note length counter on the backup screen current: after each edit it reads the length
 * of the activity's note field and shows it against 20.
 */
package com.daldato.sync.ui;

import android.text.Editable;
import android.text.TextWatcher;

class CounterTextWatcher implements TextWatcher {
    final BackupAndRestoreActivity activity;

    CounterTextWatcher(BackupAndRestoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        int len = activity.noteEdit.length();
        // Only the count is shown, for example a 7-character note reads "7/20".
        activity.noteLengthText.setText(len + "/20");
    }
}
