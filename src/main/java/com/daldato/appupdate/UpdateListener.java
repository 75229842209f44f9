package com.daldato.appupdate;

import android.content.Context;

/**
 * Told by DownloadService about a download's progress and outcome.
 */
public interface UpdateListener {

    /**
     * The download's outcome: the APK's path when success is true; otherwise errorCode, passed
     * again as resultCode: 2 retrying, 3 or 10 network error, 4 size or MD5 differs, 5 storage
     * not ready, 6 not enough space.
     */
    void onDownloadResult(Context context, String filePath, boolean success, int errorCode, String errorMsg, int resultCode);

    void onProgress(Context context, long currentBytes, long totalBytes);

    void onDownloadFinished(Context context, String filePath, long totalBytes, long currentBytes);
}
