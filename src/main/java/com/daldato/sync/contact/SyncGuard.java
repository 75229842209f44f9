package com.daldato.sync.contact;

import com.daldato.sync.model.SyncItem;

/**
 * Reports the difference between device records and stored sync records.
 */
public interface SyncGuard {
    /**
     * Compares the current records with the stored ones and records the difference between the two sets.
     */
    public int sync(int maximum);

    /**
     * Returns the sync item for a device id, or null when it is not found.
     */
    public SyncItem findById(long id);
}
