/*
 * Pairs an int kind, a position and a label with a SyncItem record that may be null and can be
 * attached later through setRecord.
 */
package com.daldato.sync.model;

public class PendingItem {

    int kind;
    String label;
    int position;
    SyncItem record = null;

    public PendingItem(int kind, int position, String label, SyncItem record) {
        this.kind = kind;
        this.position = position;
        this.label = label;
        this.record = record;
    }

    public void setRecord(SyncItem record) {
        this.record = record;
    }

    /**
     * A null record from the constructor or setRecord makes this false.
     */
    public boolean hasRecord() {
        return this.record != null;
    }

    public String getLabel() {
        return label;
    }

    public SyncItem getRecord() {
        return record;
    }

}
