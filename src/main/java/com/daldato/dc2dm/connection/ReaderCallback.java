/*
 * Routes packet reader failures back to the connection. Every call first clears the connected and
 * authorized flags, then reports a server, internal or network error chosen by the reason code. A
 * known code ends initialization; an unknown code throws before that reset.
 */
package com.daldato.dc2dm.connection;

class ReaderCallback implements ReaderListener {
    final PushConnection owner;

    ReaderCallback(PushConnection owner) {
        this.owner = owner;
    }

    @Override
    public void onReaderError(int reason) {
        owner.setConnected(false);
        owner.setAuthorized(false);
        switch (reason) {
        case 8388609:
            owner.notifyServerError("Server error from packet reader");
            break;
        case 458753:
            owner.notifyInternalError("Internal error from packet reader");
            break;
        case 393217:
            owner.notifyError("IO error from packet reader");
            break;
        default:
            throw new IllegalStateException(
                    "Unknown error code for packet reader callback:" + reason);
        }

        owner.resetInitializing();
    }
}
