package com.daldato.appupdate;

import android.content.Context;

/**
 * Callbacks for check results, download progress and download completion.
 */
public interface UpdateListener {

    /**
     * realVersionCode is the version the server reports.
     */
    void onCheckResult(Context context, String downloadUrl, boolean needUpdate, int priority, String description, int realVersionCode);

    void onProgress(Context context, long totalBytes, long currentBytes);

    void onDownloadFinished(Context context, String filePath, long totalBytes, long currentBytes);
}
