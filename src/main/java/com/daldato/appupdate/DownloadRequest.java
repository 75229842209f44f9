package com.daldato.appupdate;

/**
 * What one download fetches and where it stores it.
 */
class DownloadRequest {
    public String url;
    public String fileName;
    /**
     * DownloadService derives this from storage with PathBuilder.getDownloadPath.
     */
    public String directory;
    /**
     * Destination code, as in UpdateManager: 0 or 5.
     */
    public int storage;
}
