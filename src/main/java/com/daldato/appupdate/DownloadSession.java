package com.daldato.appupdate;

import java.io.FileOutputStream;

/**
 * Download session for current download request.
 */
class DownloadSession
{

    /**
     * Linked download task
     */
    final DownloadTask task;

    /**
     * Resource URL to download
     */
    public String url;

    /**
     * Resource file name
     */
    public String fileName;

    /**
     * Resource file directory
     */
    public String directory;

    /**
     * <code>true</code> if download has been paused
     */
    public boolean paused;

    /**
     * Current retries
     */
    public int retries;

    /**
     * Path for final file
     */
    public String filePath;

    /**
     * Path for temp file
     */
    public String tempPath;

    /**
     * Download progress
     */
    public int progress;

    /**
     * Output stream
     */
    public FileOutputStream output;

    /**
     * <code>true</code> if download has finished
     */
    public boolean finished;

    /**
     * Each session starts unpaused and unfinished, with zero retries and zero progress. tempPath
     * and output are not set here and stay null.
     */
    public DownloadSession(DownloadTask task, DownloadRequest request)
    {
        this.task = task;
        paused = false;
        retries = 0;
        progress = 0;
        finished = false;

        directory = DownloadTask.resolveDirectory(request.directory);
        url = request.url;
        fileName = request.fileName;
        // The directory and file name are joined with no separator, so the directory path must end
        // with one, e.g. "/sdcard/dl/" + "a.apk".
        filePath = PathBuilder.getDirectoryPath(task.context, request.storage) + fileName;
    }
}
