/*
 * Checked exception whose only state is the owning backup operation handler.
 */
package com.daldato.sync.backup;

public class SyncException extends Exception {
    final BackupOperationHandler owner;

    public SyncException(BackupOperationHandler owner) {
        this.owner = owner;
    }
}
