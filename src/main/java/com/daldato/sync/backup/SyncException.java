package com.daldato.sync.backup;

/**
 * Checked exception that only carries the controller it was raised for.
 */
public class SyncException extends Exception {
    final BackupController owner;

    public SyncException(BackupController owner) {
        this.owner = owner;
    }
}
