package com.daldato.sync.ui;

import android.widget.TextView;

/**
 * 
 * 
 * Holds the item counts shown for each data type.
 * 
 */
class LocalCountHolder {

    /**
     * Counts are written on a worker thread and shown later on the UI thread.
     */
    final BackupAndRestoreActivity activity;

    int contactCount;

    int smsCount;

    int callLogCount;

    TextView contactText;

    TextView smsText;

    TextView callLogText;

    public LocalCountHolder(BackupAndRestoreActivity activity, TextView contactText, TextView smsText, TextView callLogText) {
        super();
        this.activity = activity;
        this.contactText = contactText;
        this.smsText = smsText;
        this.callLogText = callLogText;
    }

    public void loadCounts() {
        new LocalCountThread(this).start();
    }

    /**
     * Shows whatever the counts hold; they stay 0 until the loader thread has run.
     */
    public void showCounts() {
        contactText.setText(String.valueOf(contactCount));
        smsText.setText(String.valueOf(smsCount));
        callLogText.setText(String.valueOf(callLogCount));
    }
}
