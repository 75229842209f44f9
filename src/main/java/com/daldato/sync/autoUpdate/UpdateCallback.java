package com.daldato.sync.autoUpdate;

import com.daldato.appupdate.DownloadCallback;

/**
 * Download callback whose start and failure events are ignored.
 */
class UpdateCallback implements DownloadCallback {
    final AutoUpdate autoUpdate;

    UpdateCallback(AutoUpdate autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    @Override
    public void onDownloadStart() {
    }

    @Override
    public void onDownloadFailed() {
    }
}
