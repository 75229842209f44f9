package com.daldato.sync.autoUpdate;

import com.daldato.appupdate.DownloadCallback;

/**
 * Download callback whose start and stop events are ignored.
 */
class UpdateCallback implements DownloadCallback {
    final AutoUpdate autoUpdate;

    UpdateCallback(AutoUpdate autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }
}
