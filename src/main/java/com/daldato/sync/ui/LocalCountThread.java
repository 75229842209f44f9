package com.daldato.sync.ui;

class LocalCountThread extends Thread {

    final LocalCountHolder holder;

    LocalCountThread(LocalCountHolder holder) {
        this.holder = holder;
    }

    /**
     * Fetches counts for types 0, 2 and 1 off the UI thread. Message 2 then tells the handler to
     * show them.
     */
    @Override
    public void run() {
        super.run();
        holder.contactCount = holder.activity.backupManager.getCount(0);
        holder.smsCount = holder.activity.backupManager.getCount(2);
        holder.callLogCount = holder.activity.backupManager.getCount(1);
        holder.activity.handler.sendEmptyMessage(2);
    }

}
