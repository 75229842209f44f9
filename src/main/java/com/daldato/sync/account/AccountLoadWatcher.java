package com.daldato.sync.account;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.daldato.sync.utils.MiscUtil;

/**
 * account loader watcher class
 *
 */
class AccountLoadWatcher implements Runnable{
    final SyncAccountManager owner;
    final Handler handler;

    AccountLoadWatcher(SyncAccountManager owner, Handler handler) {
        this.owner = owner;
        this.handler = handler;
    }

    /**
     * Same backoff as the login watcher, about 7.5 seconds in total.
     */
    @Override
    public void run() {
        // watch the loading task, if time out, cancel the task, send message to UI
        long sleepTime = 500L;
        try {
            while(sleepTime < 3000L){
                try {
                    Thread.sleep(sleepTime);
                    boolean shouldSleeping = owner.loadTask != null && owner.loadTask.getStatus() != AsyncTask.Status.FINISHED;
                    if (!shouldSleeping) {
                        break;
                    } else {
                        sleepTime += 500L;
                        continue;
                    }
                } catch (InterruptedException e) {
                    Log.e(SyncAccountManager.LOG_TAG, e.toString());
                    break;
                }
            }
        } finally {
            // A missing task counts as a failure and ends the load, so a later one can start.
            if (owner.loadTask == null){
                MiscUtil.sendWhat(handler, SyncAccountManager.MSG_ACCOUNT_LOAD_FAILED, -1);
                owner.loadingAccounts = false;
                return;
            }
            // Only an unfinished task gets a failed message here; a finished one already reported
            // itself.
            if (owner.loadTask.getStatus() != AsyncTask.Status.FINISHED) {
                owner.loadTask.cancel(true);
                MiscUtil.sendWhat(handler, SyncAccountManager.MSG_ACCOUNT_LOAD_FAILED, -1);
            }
            owner.loadTask = null;
            // Reset together with loadTask so the next startAccountLoad can start a new load.
            owner.loadingAccounts = false;
        }
    }
}
