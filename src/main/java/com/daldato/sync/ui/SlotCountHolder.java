package com.daldato.sync.ui;

import android.widget.TextView;

/**
 * 
 * 
 * Holds the item counts shown for each data type.
 * 
 */
class SlotCountHolder {

    /**
     * Counts are written on a worker thread and shown later on the UI thread.
     */
    final BackupAndRestoreActivity activity;

    int slot0Count;

    int slot2Count;

    int slot1Count;

    TextView slot0Text;

    TextView slot2Text;

    TextView slot1Text;

    public SlotCountHolder(BackupAndRestoreActivity activity, TextView s0, TextView s2, TextView s1) {
        super();
        this.activity = activity;
        this.slot0Text = s0;
        this.slot2Text = s2;
        this.slot1Text = s1;
    }

    public void loadSlotCounts() {
        new SlotCountThread(this).start();
    }

    /**
     * Shows whatever the counts hold; they stay 0 until the loader thread has run.
     */
    public void showSlotCounts() {
        slot0Text.setText(String.valueOf(slot0Count));
        slot2Text.setText(String.valueOf(slot2Count));
        slot1Text.setText(String.valueOf(slot1Count));
    }
}
