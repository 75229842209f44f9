package com.daldato.sync.contact.data;

/**
 * A contact insert queued in a batch: the index of its first operation in the batch, and the two
 * values its sync record gets once the batch has given the new raw contact id.
 */
public class ContactBatchOp {
    private final int index;
    private final String serverId;
    private final String localId;

    public ContactBatchOp(int index, String serverId, String localId) {
        this.index = index;
        this.serverId = serverId;
        this.localId = localId;
    }

    public int getIndex() {
        return index;
    }

    public String getServerId() {
        return serverId;
    }

    public String getLocalId() {
        return localId;
    }
}
