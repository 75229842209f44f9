package com.daldato.appupdate;

/**
 * Told whether UpdateManager could hand a download to the download service.
 */
public interface DownloadCallback {

    void onDownloadStart();

    /**
     * Also called when a check run for a download errors or finds no update.
     */
    void onDownloadFailed();
}
