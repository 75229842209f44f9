/*
 * Watches a login started by the manager and ends it after a time limit. It sleeps 500, 1000,
 * 1500, 2000, then 2500 ms, about 7.5 s in all. It stops early once MiscUtil.isTaskRunning reports
 * false or the thread is interrupted. The finish message is then always sent. A task still
 * unfinished is cancelled and the account settings screen opens, as it does when no task exists,
 * and the task reference is cleared.
 */
package com.daldato.sync.account;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.daldato.sync.utils.MiscUtil;

class AccountLoginWatcher implements Runnable {
    final SyncAccountManager owner;
    final Handler handler;
    final Context context;
    final String accountName;

    AccountLoginWatcher(SyncAccountManager owner, Handler handler, Context context, String accountName) {
        this.owner = owner;
        this.handler = handler;
        this.context = context;
        this.accountName = accountName;
    }

    @Override
    public void run() {
        long sleepTime = 500L;
        try {
            // sleepTime grows by 500 each pass, so the pass that raises it to 3000 is the last.
            while(sleepTime < 3000L){
                try {
                    Thread.sleep(sleepTime);
                    boolean shouldSleeping = MiscUtil.isTaskRunning(owner.loginTask);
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
            MiscUtil.sendWhat(handler, SyncAccountManager.MSG_ACCOUNT_LOAD_FINISH, -1);
            if (owner.loginTask != null){
                if (owner.loginTask.getStatus() != AsyncTask.Status.FINISHED) {
                    owner.loginTask.cancel(true);
                    owner.launchAccountIntent(context, accountName);
                }
                owner.loginTask = null;
            } else {
                owner.launchAccountIntent(context, accountName);
            }
        }
    }
}
