package com.daldato.appupdate;

import java.util.Map;

/**
 * The check download() runs when no download URL is known yet: an offered version is downloaded.
 */
class CheckThenDownload implements CheckUpdateCallback {
    final UpdateManager manager;
    final DownloadCallback callback;

    CheckThenDownload(UpdateManager manager, DownloadCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onError() {
        // callback may be null, and DownloadService passes null, so failures are then silent.
        if (callback != null) {
            callback.onDownloadFailed();
        }
    }

    @Override
    public void onNoUpdate() {
        // No update also counts as a failure, because there is nothing to download.
        onError();
    }

    @Override
    public void onResult(int versionCode, String versionName, String description, int priority, Map extraInfo) {
        // CheckTask sets manager.downloadUrl before calling onResult, so the URL is known when
        // download runs again.
        manager.download(callback, true);
    }
}
