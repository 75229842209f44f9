/*
 * Carries the failing download task and a numeric error code with the message. It extends
 * Throwable, not Exception, so catch (Exception) does not catch it.
 */
package com.daldato.appupdate;

/**
 * Signals that an error occurred when downloading.
 */
class DownloadException extends Throwable {

    final DownloadTask task;

	/**
	 * Error code
	 */
	public int code;

    public DownloadException(DownloadTask task, int errorCode, String name) {
        super(name);
        this.task = task;
        code = errorCode;
    }

    public DownloadException(DownloadTask task, int errorCode, String name, Throwable throwable) {
        super(name, throwable);
        this.task = task;
        code = errorCode;
    }

}
