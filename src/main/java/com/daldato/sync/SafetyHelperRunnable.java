/*
 * Holds an entry, the operation handler and a context, all fixed at construction, so that
 * entry.performBackup can run on whichever thread executes this runnable.
 */
package com.daldato.sync;

import android.content.Context;

class SafetyHelperRunnable implements Runnable {
    final Context context;
    final SafetyHelperEntry entry;
    final SyncOperationHandler helper;

    SafetyHelperRunnable(SafetyHelperEntry entry, SyncOperationHandler helper, Context ctx) {
        this.entry = entry;
        this.helper = helper;
        context = ctx;
    }

    @Override
    public void run() {
        entry.performBackup(helper, context);
    }
}
