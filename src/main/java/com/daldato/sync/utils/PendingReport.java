/*
 * A queued report that remembers its type, key, value and context until the report core exists,
 * then replays itself through ReportStatusUtil.
 */
package com.daldato.sync.utils;

import android.content.Context;

public class PendingReport {
    // 0: count report, 1: data report
    int type = 0;
    String key = null;
    int value = 0;
    Context context = null;
    
    public PendingReport(int type, String key, int value, Context context) {
        this.type = type;
        this.key = key;
        this.value = value;
        this.context = context;
    }
    
    /**
     * Type 0 goes to reportCount and type 1 to reportData; any other type is dropped silently.
     */
    public void dispatch() {
        if (type == 0) {
            ReportStatusUtil.reportCount(context, key, value);
        } else if (type == 1) {
            ReportStatusUtil.reportData(context, key, value);
        }
    }
}
