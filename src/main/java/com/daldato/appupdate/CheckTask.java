package com.daldato.appupdate;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * One update check: a GET on the base URL with the app's and the device's parameters. An answer
 * with a version ("vc" above 0) is kept in the manager (info, download URL "url", saved info) and
 * passed to onResult; any other answer is onNoUpdate, a failed request onError. The Callable, if
 * any, runs afterwards.
 */
class CheckTask extends Thread {
    final UpdateManager manager;
    final CheckUpdateCallback callback;
    final Map params;
    final Callable done;

    CheckTask(UpdateManager manager, CheckUpdateCallback callback, Map params, Callable done) {
        this.manager = manager;
        this.callback = callback;
        this.params = params;
        this.done = done;
    }

    @Override
    public void run() {
        try {
            // Runs on this thread, so every callback below is invoked off the UI thread.
            UpdateInfo info = manager.parseUpdateInfo(fetch());
            if (info == null) {
                callback.onNoUpdate();
            } else {
                // A missing "url" key leaves info.url, and so downloadUrl, null.
                info.url = (String) info.extraInfo.get("url");
                manager.updateInfo = info;
                manager.downloadUrl = info.url;
                manager.saveUpdateInfo(info);
                callback.onResult(info.versionCode, info.versionName, info.description, info.priority, info.extraInfo);
            }
        } catch (IOException e) {
            callback.onError();
        }
        // done runs after onNoUpdate, onResult or onError. Its exceptions are printed and dropped.
        if (done != null) {
            try {
                done.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String fetch() throws IOException {
        Uri.Builder uri = Uri.parse(manager.baseUrlStore.getBaseUrl()).buildUpon()
                .appendQueryParameter("pkg", manager.context.getPackageName())
                .appendQueryParameter("ver", String.valueOf(manager.versionCode))
                .appendQueryParameter("asv", String.valueOf(manager.deviceInfo.sdkVersion))
                .appendQueryParameter("mod", manager.deviceInfo.model)
                .appendQueryParameter("dev", manager.deviceInfo.device)
                .appendQueryParameter("fig", manager.deviceInfo.fingerprint);
        Map all = new HashMap();
        if (manager.getCustomInfo() != null) {
            all.putAll(manager.getCustomInfo());
        }
        // params are added last, so they win on a shared key. For example, custom {ch=a} with
        // params {ch=b} sends ch=b.
        all.putAll(params);
        for (Object key : all.keySet()) {
            // appendQueryParameter appends, so a key like pkg adds a second parameter instead of
            // replacing the first. A null value is sent as "null".
            uri.appendQueryParameter(key.toString(), String.valueOf(all.get(key)));
        }

        HttpURLConnection connection = manager.baseUrlStore.openConnection(uri.build().toString());
        try {
            // Any status other than 200, even another 2xx, becomes an IOException and so onError.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Update server answered " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            // Decoded as UTF-8 whatever charset the response declares.
            return body.toString("UTF-8");
        } finally {
            // Runs on every path, including the throw for a non-200 status.
            connection.disconnect();
        }
    }
}
