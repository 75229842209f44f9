package com.daldato.appupdate;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Downloads one request on its own thread into a temp file, reports progress to the service's
 * listener at each new percent, checks the file against the expected size and MD5 and then gives
 * it its final name. Outcomes go to DownloadService.onTaskFinished; a cancel reports nothing.
 */
class DownloadTask extends Thread {
    final Context context;
    final DownloadService service;
    final DownloadRequest request;
    final DownloadInfo info = new DownloadInfo();
    /**
     * Volatile so that a cancel set from another thread is seen by the read loop, which checks it
     * once per read of up to 4096 bytes.
     */
    volatile boolean canceled = false;

    DownloadTask(DownloadService service, DownloadRequest request, long size, String md5) {
        this.context = service;
        this.service = service;
        this.request = request;
        info.url = request.url;
        info.fileName = request.fileName;
        info.totalBytes = size;
        info.md5 = md5;
    }

    /**
     * Creates the directory when it is missing.
     */
    static String resolveDirectory(String directory) {
        File dir = new File(directory);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    @Override
    public void run() {
        DownloadSession session = new DownloadSession(this, request);
        // The temp file sits beside the final file, so the closing rename stays in one directory.
        session.tempPath = session.filePath + ".tmp";
        try {
            download(session);
            // Reached only when download returned normally, which means the rename succeeded. Code
            // 0 means success.
            service.onTaskFinished(session.filePath, 0, null);
        } catch (CancelException e) {
            // The user stopped it: nothing to report.
        } catch (DownloadException e) {
            service.onTaskFinished(null, e.code, e.getMessage());
        } catch (IOException e) {
            // Code 3 covers I/O failures that download did not turn into a DownloadException of
            // its own.
            service.onTaskFinished(null, 3, e.toString());
        } finally {
            // Closing here too covers failures that leave the stream open. On success it was
            // already closed, and a second close has no effect.
            try {
                if (session.output != null) {
                    session.output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // After a successful rename the temp file no longer exists, so this delete does
            // nothing then.
            new File(session.tempPath).delete();
        }
    }

    private void download(DownloadSession session) throws IOException, DownloadException, CancelException {
        // Destination 5 is the system cache partition (see PathBuilder), so the external storage
        // state does not matter for it.
        if (request.storage != 5 && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            throw new DownloadException(this, 5, "External storage not ready");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(session.url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new DownloadException(this, 10, "Server answered " + connection.getResponseCode());
            }
            // A size given with the request wins over Content-Length. Content-Length is -1 when
            // the server sends none.
            long total = info.totalBytes > 0 ? info.totalBytes : connection.getContentLength();
            // A total of -1 always passes this check.
            if (new File(session.directory).getUsableSpace() < total) {
                throw new DownloadException(this, 6, "Not enough space");
            }
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            InputStream in = connection.getInputStream();
            session.output = new FileOutputStream(session.tempPath);
            // Reports 0 bytes before the first read, so the listener hears of the download before
            // any data comes in.
            reportProgress(total);
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (canceled) {
                    throw new CancelException(this);
                }
                session.output.write(buffer, 0, n);
                md5.update(buffer, 0, n);
                info.downloadedBytes += n;
                // Long arithmetic. For example, 1,500,000 of 3,000,000 bytes gives 50. With no
                // known total, progress stays 0.
                int progress = total > 0 ? (int) (info.downloadedBytes * 100 / total) : 0;
                // The listener is called only when the whole percent changes, at most about 101
                // times per download.
                if (progress != session.progress) {
                    session.progress = progress;
                    reportProgress(total);
                }
            }
            // Closed before the check and the rename, so every written byte is in the file when it
            // gets its final name.
            session.output.close();
            // The sign argument 1 keeps the digest positive, and %032x restores leading zeros. A
            // digest starting with 0x0f gives "0f…", not "f…".
            String checksum = String.format("%032x", new BigInteger(1, md5.digest()));
            // A null or empty expected MD5 skips only the hash check; the size must still match.
            // Hashes compare case-insensitively.
            if (info.downloadedBytes != total || (!TextUtils.isEmpty(info.md5) && !info.md5.equalsIgnoreCase(checksum))) {
                throw new DownloadException(this, 4, "Size or MD5 differs: " + info.downloadedBytes + ", " + checksum);
            }
            // renameTo reports failure by returning false, not by throwing, so the result must be
            // checked.
            if (!new File(session.tempPath).renameTo(new File(session.filePath))) {
                throw new DownloadException(this, 4, "Cannot rename to " + session.filePath);
            }
            session.finished = true;
        } catch (NoSuchAlgorithmException e) {
            throw new DownloadException(this, 4, "No MD5", e);
        } finally {
            // The connection is released on every path, including cancel.
            connection.disconnect();
        }
    }

    private void reportProgress(long total) {
        UpdateListener listener = service.listener;
        if (listener != null) {
            listener.onProgress(context, info.downloadedBytes, total);
        }
    }
}
