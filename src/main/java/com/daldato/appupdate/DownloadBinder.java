/*
 * Binder returned to clients that bind DownloadService; getService hands back the service it
 * wraps.
 */
package com.daldato.appupdate;

import android.os.Binder;

public class DownloadBinder extends Binder {
    final DownloadService service;

    public DownloadBinder(DownloadService service) {
        this.service = service;
    }

    DownloadService getService() {
        return service;
    }
}
