package com.daldato.appupdate;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Download directories by destination code: 5 is the system cache partition (for the system
 * user), anything else the "download" folder of the external storage.
 */
class PathBuilder {

    /**
     * Any code other than 5 gives the external storage path, whether or not that storage is
     * mounted.
     */
    static String getDownloadPath(Context context, int destination) {
        if (destination == 5) {
            return Environment.getDownloadCacheDirectory().getAbsolutePath();
        }
        return new File(Environment.getExternalStorageDirectory(), "download").getAbsolutePath();
    }

    static String getDirectoryPath(Context context, int storage) {
        // The trailing separator lets a file name be appended directly.
        return getDownloadPath(context, storage) + File.separator;
    }
}
