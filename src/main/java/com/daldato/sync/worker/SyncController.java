package com.daldato.sync.worker;

import android.accounts.Account;
import android.os.Handler;

import com.daldato.sync.model.SyncItem;

/**
 * Common control interface for all sync workers built by SyncWorkerFactory.
 */
public interface SyncController {

    /**
     * Begin sync session for given sync type and under given worker handler
     */
    public int startSync(int syncType, Handler h, int startMode);

    /**
     * Stop sync for given sync type
     */
    public int stopSync(int syncType, Handler h, int stopMode);

    /**
     * Inform worker to pause in its next operation
     */
    public void pause();

    /**
     * Inform worker to resume
     */
    public void resume();

    /**
     * Inform worker to quit as soon as possible
     */
    public void cancel();
    /**
     * Implementations differ: some replace the handler, others keep the first one set.
     */
    public void setHandler(Handler h);
    public int getState();

    /**
     * Returns true If worker is running(in connecting/reading/writing/etc)
     */
    public boolean isRunning();

    /**
     * if worker is in pausing state
     */
    public boolean isPaused();

    public void setAccount(Account account);
    public void setAccountMode(Account account, int mode);

    /**
     * Handle sync change event
     */
    public int handleEvent(SyncItem ev);

    /**
     * Apply new change to local record store
     */
    public int applyEvent(SyncItem change);
}
