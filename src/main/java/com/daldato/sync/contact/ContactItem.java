package com.daldato.sync.contact;

/**
 * One part of a contact: a data row (phone, e-mail, name...) or the whole raw contact.
 */
public interface ContactItem {

    /** The row id of the item in the phone's Data table, -1 when it has none. */
    default long getRowId() {
        return -1;
    }

    /** The id of the phone row that a server copy of this item replaces. */
    default long getRemoteId() {
        // Defaults to the local row id, so an item replaces its own row.
        return getRowId();
    }
}
