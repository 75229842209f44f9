/*
 * Mutable record of one download: source URL, file details, status, byte progress and retry count.
 */
package com.daldato.appupdate;

class DownloadInfo {
    public String url;
    public String fileName = null;
    public String mimeType = null;
    public int status = 0;
    public long totalBytes = 0;
    public String md5 = null;
    public boolean resumable = false;
    public int retryCount = 0;
    public long downloadedBytes = 0;
}
