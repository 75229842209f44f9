package com.daldato.appupdate;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs UpdateManager's four intent actions: DOWNLOAD (the URL as data, the extras of
 * UpdateManager.startDownload), CANCEL_DOWNLOAD, DOWNLOAD_RETRY and CHECK_UPDATE (a check that
 * downloads what it finds, then the next scheduled check). Progress and the download's outcome go
 * to the listener set through DownloadBinder: onProgress(context, bytes, total), then
 * onDownloadResult(context, filePath, success, code, message, code).
 */
public class DownloadService extends Service {
    /**
     * Set through DownloadBinder. While it is null, download results are dropped.
     */
    UpdateListener listener = null;
    DownloadTask task = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder that wraps this service.
        return new DownloadBinder(this);
    }

    void setUpdateListener(UpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        UpdateManager manager = UpdateManager.getInstance(this);

        if ("com.daldato.appupdate.intent.DOWNLOAD".equals(action)) {
            // One download at a time. A DOWNLOAD that arrives while a task is alive is ignored,
            // not queued.
            if (task == null || !task.isAlive()) {
                DownloadRequest request = new DownloadRequest();
                request.url = intent.getDataString();
                request.fileName = intent.getStringExtra("extra-filename");
                // The destination and file size default to 0 when their extras are absent, and the
                // checksum may be null.
                request.storage = intent.getIntExtra("extra-dest", 0);
                request.directory = PathBuilder.getDownloadPath(this, request.storage);
                task = new DownloadTask(this, request, intent.getLongExtra("extra-file-size", 0),
                        intent.getStringExtra("extra-checksum"));
                task.start();
            }
        } else if ("com.daldato.appupdate.intent.CANCEL_DOWNLOAD".equals(action)) {
            if (task != null) {
                // Only sets the flag. The thread is neither interrupted nor joined.
                task.canceled = true;
            }
        } else if ("com.daldato.appupdate.intent.DOWNLOAD_RETRY".equals(action)) {
            // Fired by the retry alarm. It downloads only while the saved flag asks for it.
            if (PrefStore.getBoolean(this, "pref-need-redownload")) {
                manager.download(null, true);
            }
        } else if ("com.daldato.appupdate.intent.CHECK_UPDATE".equals(action)) {
            if (intent.hasExtra("baseURL")) {
                // The store keeps this URL, so later checks in this process use it too.
                manager.baseUrlStore.setBaseUrl(intent.getStringExtra("baseURL"));
            }
            manager.checkUpdate(new CheckThenDownload(manager, null));
            // The next check is scheduled on every CHECK_UPDATE.
            manager.scheduleCheck();
        }
        // If the process is killed, the service is not restarted until another start command
        // arrives.
        return START_NOT_STICKY;
    }

    /**
     * Code 0 is success. A network failure (3) is retried by an alarm 30 s later, up to
     * AppUpdateConfig.maxRetries times, and reported as 2 (retrying); UpdateManager.cancelDownload
     * cancels that alarm.
     */
    void onTaskFinished(String filePath, int code, String message) {
        int retries = PrefStore.getInt(this, "pref-retry-count", 0);
        // Example: with maxRetries 3, the first three network failures are reported as 2 and each
        // schedules a retry. The fourth is reported as 3, because the count is not reset here.
        if (code == 3 && retries < AppUpdateConfig.maxRetries) {
            PrefStore.putInt(this, "pref-retry-count", retries + 1);
            Intent retryIntent = new Intent("com.daldato.appupdate.intent.DOWNLOAD_RETRY");
            // Same request code and no flags, so every retry uses an equal PendingIntent, and
            // setting it replaces any alarm still pending.
            PendingIntent retry = PendingIntent.getService(this, 0, retryIntent, 0);
            ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + 30 * 1000, retry);
            code = 2;
        }
        if (listener != null) {
            // success is true only for code 0. code is passed for both trailing parameters.
            listener.onDownloadResult(this, filePath, code == 0, code, message, code);
        }
    }
}
