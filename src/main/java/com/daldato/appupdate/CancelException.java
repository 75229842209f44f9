package com.daldato.appupdate;

/**
 * Signals that a download has been canceled.
 */
class CancelException extends Throwable {
	/**
	 * The canceled task. Because this extends Throwable, catch (Exception) does not trap it.
	 */
	final DownloadTask task;

	CancelException(DownloadTask task) {
		this.task = task;
	}
}
