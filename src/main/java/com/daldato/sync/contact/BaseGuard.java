/*
 * Default SyncGuard base holding a shared Context: reset does nothing, new and deleted lists are
 * null, the changed list is empty.
 */
package com.daldato.sync.contact;

import android.content.Context;

import java.util.ArrayList;

public abstract class BaseGuard implements SyncGuard {

    Context context;

    public void reset() {
        /* no op */
    }

    public ArrayList getNewContacts() {
        return null;
    }

    public ArrayList getChangedContacts() {
        return new ArrayList<>();
    }

    public ArrayList getDeletedSids() {
        return null;
    }

}
