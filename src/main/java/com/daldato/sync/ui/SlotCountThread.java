package com.daldato.sync.ui;

class SlotCountThread extends Thread {

    final SlotCountHolder holder;

    SlotCountThread(SlotCountHolder holder) {
        this.holder = holder;
    }

    /**
     * Fetches counts for types 0, 2 and 1 off the UI thread. Message 2 then tells the handler to
     * show them.
     */
    @Override
    public void run() {
        super.run();
        holder.slot0Count = holder.activity.backupManager.getCount(0);
        holder.slot2Count = holder.activity.backupManager.getCount(2);
        holder.slot1Count = holder.activity.backupManager.getCount(1);
        holder.activity.handler.sendEmptyMessage(2);
    }

}
