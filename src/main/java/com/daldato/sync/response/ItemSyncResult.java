package com.daldato.sync.response;

public class ItemSyncResult {

    final ResponseContent owner;

    public long localId;

    public String serverId;

    public int operation;

    public boolean succeeded;

    public ItemSyncResult(ResponseContent owner) {
        this.owner = owner;
        localId = -1;
    }

    @Override
    public String toString() {
        return "lid: " + localId + " sid: " + serverId + " op : " + operation
                + " result: " + succeeded;
    }
}
