package com.daldato.appupdate;

import java.util.Map;

/**
 * Told the outcome of one update check.
 */
public interface CheckUpdateCallback {

    void onError();

    void onNoUpdate();

    /**
     * All three methods are called on CheckTask's own thread, not the UI thread.
     */
    void onResult(int versionCode, String versionName, String description, int priority, Map extraInfo);
}
