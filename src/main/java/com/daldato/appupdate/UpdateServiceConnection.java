/*
 * Connects the DownloadService binding to UpdateManager: it stores the bound service in the
 * manager on connect and clears it on disconnect.
 */
package com.daldato.appupdate;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

class UpdateServiceConnection implements ServiceConnection {
    final UpdateManager manager;

    UpdateServiceConnection(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (UpdateManager.debug) {
            Log.d("UpdateManager", "Service connected");
        }
        // The cast expects the DownloadBinder that DownloadService returns. A listener set while
        // unbound was only stored, so it is applied here.
        manager.downloadService = ((DownloadBinder) service).getService();
        if (manager.listener != null) {
            manager.downloadService.setUpdateListener(manager.listener);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        if (UpdateManager.debug) {
            Log.d("UpdateManager", "Service disconnected");
        }
        manager.downloadService = null;
    }
}
