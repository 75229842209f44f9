package com.daldato.sync.contact.data;

/**
 * A contact insert queued in a batch: the index of its first operation in the batch, and the two
 * values its sync record gets once the batch has given the new raw contact id.
 */
public class ContactBatchOp {
    private final int index;
    private final String digest;
    private final String sid;

    public ContactBatchOp(int index, String digest, String sid) {
        this.index = index;
        this.digest = digest;
        this.sid = sid;
    }

    public int getIndex() {
        return index;
    }

    public String getDigest() {
        return digest;
    }

    public String getSid() {
        return sid;
    }
}
