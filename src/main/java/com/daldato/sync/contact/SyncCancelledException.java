/*
 * Checked exception that loadAll throws when the backup operation is aborted.
 */
package com.daldato.sync.contact;

public class SyncCancelledException extends Exception {
    public SyncCancelledException() {
        super ();
    }
}
