package com.daldato.core.worker;

/**
 * A batch is the JSON array text of one read, together with the id of its last record.
 */
class ReportBatch {
    final ReportStore owner;

    private final String name;
    private final long timestamp;

    /**
     * Keeps the store it belongs to so that package code can reach it from a batch.
     */
    public ReportBatch(ReportStore owner, String name, long timestamp) {
        this.owner = owner;
        this.name = name;
        this.timestamp = timestamp;
    }

    public String getName() {
        return name;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
