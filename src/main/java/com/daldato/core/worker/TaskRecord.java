package com.daldato.core.worker;

class TaskRecord {
    final ReportStore owner;

    private final String name;
    private final long timestamp;

    /**
     * Keeps the registry it belongs to so that package code can reach it from a record.
     */
    public TaskRecord(ReportStore owner, String name, long timestamp) {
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
