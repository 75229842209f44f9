package com.daldato.sync.response;

public class SyncResult2 {

    final ResponseContent owner;

    public long localId;

    public String serverId;

    public int operation;

    public boolean succeeded;

    public SyncResult2(ResponseContent owner) {
        this.owner = owner;
        localId = -1;
    }

    @Override
    public String toString() {
        return "lid: " + localId + " sid: " + serverId + " op : " + operation
                + " result: " + succeeded;
    }
}
