package com.daldato.sync;

class ContactsChangeRunnable implements Runnable {

    /**
     * run() uses this to reach the observer's manager.
     */
    final ContactsObserver observer;

    ContactsChangeRunnable(ContactsObserver o) {
        observer = o;
    }

    @Override
    public void run() {
        // Forces a contacts sync, as the other observers do for their types.
        observer.manager.syncForced(0);
    }
}
