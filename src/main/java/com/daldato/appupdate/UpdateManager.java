/*
 * Process-wide coordinator for checking for and downloading app updates. Construction restores
 * saved state: file name, last update info, check schedule and custom info. It then reads the
 * installed version code, records build details, picks a download destination from the process
 * uid, prunes stale APKs and binds DownloadService. Checks run on one CheckTask thread guarded by
 * checkLock. A download either sends DownloadService an intent carrying the saved UpdateInfo or,
 * when no URL is known yet, runs a check whose CheckThenDownload callback continues the download.
 * Update info round-trips through PrefStore as JSON by way of saveUpdateInfo and parseUpdateInfo.
 */
package com.daldato.appupdate;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {
    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static UpdateManager sInstance = null;
    static final boolean debug = AppUpdateConfig.debug;
    Context context = null;
    static String sUnusedTag;

    static int sInstanceCount = 0;

    /**
     * Last check thread started; isTaskRunning treats it as busy until it reaches TERMINATED.
     */
    CheckTask checkTask = null;
    /**
     * While this is empty, download runs an update check instead of starting a download.
     */
    String downloadUrl = null;

    DownloadService downloadService = null;

    /**
     * APK name handed to DownloadService; loadPrefs loads or generates it and saves it so it stays
     * the same across launches.
     */
    String fileName = null;
    int versionCode;
    ServerResponse deviceInfo = null;

    private Map customInfo = null;

    /**
     * Set to 5 for the system uid and 0 otherwise; the same values select directories through
     * PathBuilder.getDownloadPath.
     */
    private int destination = 0;
    /**
     * Milliseconds between scheduled checks. loadPrefs replaces this default with the saved value
     * or -1, and scheduleCheck does nothing for zero or less.
     */
    private long checkInterval = 60 * 1000;
    /**
     * Earliest time, in epoch milliseconds, used as the base for the next check alarm.
     */
    private long checkStartTime = 0;
    UpdateListener listener = null;
    private Object checkLock = new Object();
    private Object downloadLock = new Object();
    private Object updateLock = new Object();
    /**
     * Built during field initialization before context is assigned; it only stores this instance
     * and reads context later, when asked for a host.
     */
    private ProxyProvider proxyProvider = new SystemProxyProvider(this);
    /**
     * Fills in downloadService once the bind started in the constructor completes.
     */
    private ServiceConnection serviceConnection = new UpdateServiceConnection(this);
    BaseUrlStore baseUrlStore;
    /**
     * Only after setBaseUrl does scheduleCheck copy the base URL into the check intent.
     */
    private boolean baseUrlSet = false;
    private static int sIdCounter = 0;
    /**
     * Latest known update, restored in loadPrefs; startDownload copies its fields into the
     * download intent.
     */
    UpdateInfo updateInfo = null;

    /**
     * Later calls ignore their context argument and return the existing instance.
     */
    public static UpdateManager getInstance(Context context) {
        if (sInstance == null) {
            // The application context is kept so the singleton holds no Activity.
            sInstance = new UpdateManager(context.getApplicationContext());
        }
        return sInstance;
    }


    private UpdateManager(Context context) {
        this(context, null);
    }

    private UpdateManager(Context context, BaseUrlStore baseUrlStore) {
        this.context = context;

        if (baseUrlStore == null) {
            this.baseUrlStore = new BaseUrlStore(context);
            this.baseUrlStore.setProxyProvider(proxyProvider);
        } else {
            this.baseUrlStore = baseUrlStore;
        }

        // Restores fileName, updateInfo, the check schedule and customInfo before anything below
        // reads them.
        loadPrefs();

        PackageManager pm = context.getPackageManager();
        try {
            // If the package lookup fails, versionCode keeps its default of 0.
            versionCode = pm.getPackageInfo(context.getPackageName(), 0).versionCode;
            if (debug) {
                Log.d("UpdateManager", "Current apk version code:" + versionCode);
            }
        } catch (PackageManager.NameNotFoundException exception) {
            exception.printStackTrace();
        }

        deviceInfo = new ServerResponse();
        deviceInfo.sdkVersion = Build.VERSION.SDK_INT;
        deviceInfo.model = Build.MODEL;
        deviceInfo.device = Build.DEVICE;
        deviceInfo.fingerprint = Build.FINGERPRINT;

        int uid = android.os.Process.myUid();
        if (debug) {
            Log.d("UpdateManager", "my uid:" + uid);
        }

        if (uid == android.os.Process.SYSTEM_UID) {
            destination = 5;
        } else {
            destination = 0;
        }

        // Both possible download directories are pruned, whatever destination this process uses.
        File internalDir = new File(PathBuilder.getDownloadPath(context, 0));
        File systemDir = new File(PathBuilder.getDownloadPath(context, 5));

        cleanOldFiles(internalDir);
        cleanOldFiles(systemDir);

        // BIND_AUTO_CREATE creates the service if needed; downloadService stays null until
        // UpdateServiceConnection is called back.
        context.bindService(new Intent(context, DownloadService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The listener hears the download service's progress and results once the service is bound.
     */
    public void setUpdateListener(UpdateListener listener) {
        // The listener is stored first so that a service connecting later still gets it in
        // onServiceConnected.
        this.listener = listener;
        if (downloadService != null) {
            downloadService.setUpdateListener(listener);
        }
    }

    /**
     * The file name is chosen in three tiers: the saved name if FileNameValidator accepts it, else
     * "<package>-update_<millis>.apk", else "app-update_<millis>.apk".
     */
    private void loadPrefs() {
        fileName = PrefStore.getString(context, "pref-filename");

        if (!FileNameValidator.isValid(fileName)) {
            if (debug) {
                Log.w("UpdateManager", "Invalid filename found in pref:" + fileName);
            }
            fileName = context.getPackageName() + "-update_" + System.currentTimeMillis() + ".apk";

            if (!FileNameValidator.isValid(fileName)) {
                if (debug) {
                    Log.w("UpdateManager", "Generated filename invalid:" + fileName);
                }
                fileName = "app-update_" + System.currentTimeMillis() + ".apk";
                if (debug) {
                    Log.d("UpdateManager", "Use failback filename:" + fileName);
                }
            } else {
                if (debug) {
                    Log.d("UpdateManager", "Filename generated:" + fileName);
                }
            }
        } else {
            if (debug) {
                Log.d("UpdateManager", "get filename from pref:" + fileName);
            }
        }

        updateInfo = parseUpdateInfo(PrefStore.getString(context, "pref-update-info"));

        // A missing interval reads as -1, which disables scheduleCheck; a missing start time
        // defaults to now.
        checkInterval = PrefStore.getLong(context, "pref-check-interval", -1L);
        checkStartTime = PrefStore.getLong(context, "pref-check-start", System.currentTimeMillis());

        // Positive intervals are at least 60 s, so a saved 1000 becomes 60000.
        if (checkInterval > 0 && checkInterval < 60 * 1000) {
            checkInterval = 60 * 1000;
        }

        // The chosen name is written back so the next launch reuses it instead of generating a new
        // one.
        PrefStore.putString(context, "pref-filename", fileName);

        String lastCustomInfoJSON = PrefStore.getString(context, "pref-custom-info");
        if (debug) {
            Log.d("UpdateManager", "Get saved custom info from pref:" + lastCustomInfoJSON);
        }
        // Null both when nothing was saved and when the saved JSON fails to parse.
        customInfo = jsonToMap(lastCustomInfoJSON);
    }

    /**
     * Deletes files accepted by OldFileFilter for this package's "-update_" prefix when they are
     * over two days old or dated in the future.
     */
    private void cleanOldFiles(File downloadDir) {
        String downloadFilePrefix = context.getPackageName() + "-update_";

        if (downloadDir.exists() && downloadDir.isDirectory()) {
            File[] files = downloadDir.listFiles(new OldFileFilter(this, downloadFilePrefix));

            long current = System.currentTimeMillis();

            // listFiles returns null on an I/O error, which skips the loop.
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File f = files[i];
                    long diff = current - f.lastModified();
                    if (debug) {
                        Log.d("UpdateManager", "file:" + f.getAbsolutePath() + ", last modified:" + f.lastModified());
                    }

                    // Two days is 1000*60*60*24*2 = 172,800,000 ms, which fits in an int. A
                    // negative diff means a modification time later than now.
                    if (diff < 0 || diff > 1000 * 60 * 60 * 24 * 2) {
                        boolean b = f.delete();
                        if (debug) {
                            Log.d("UpdateManager", "Delete old updated file " + f.getAbsolutePath() + " removed:" + b);
                        }
                    }
                }
            }
        }
    }

    /**
     * Any state other than TERMINATED counts as running, including a thread created but not yet
     * started.
     */
    private boolean isTaskRunning(Thread t) {
        if (t == null) {
            return false;
        } else {
            if (Thread.State.TERMINATED.equals(t.getState())) {
                return false;
            } else {
                return true;
            }
        }
    }

    public boolean checkUpdate(CheckUpdateCallback checkRequest) {
        return startCheckTask(checkRequest, null, null, null);
    }


    /**
     * Delegates with a null ExtraInfo, so only the custom map is sent.
     */
    public boolean checkUpdate(CheckUpdateCallback checkRequest, Map params) {
        return checkUpdate(checkRequest, params, null);
    }

    public boolean checkUpdate(CheckUpdateCallback checkRequest, ExtraInfo extraInfo) {
        return startCheckTask(checkRequest, null, extraInfo, null);
    }

    public boolean checkUpdate(CheckUpdateCallback checkRequest, Map customParams, ExtraInfo extraInfo) {
        return startCheckTask(checkRequest, customParams, extraInfo, null);
    }

    /**
     * Returns false without queueing if the previous task is still alive. Custom params go in
     * first and ExtraInfo entries overwrite equal keys, so {a=1} with extra a=2 sends a=2.
     */
    protected boolean startCheckTask(CheckUpdateCallback checkRequest, Map customParams, ExtraInfo extraInfo, Callable callback) {
        synchronized (checkLock) {
            if (isTaskRunning(checkTask)) {
                if (debug) {
                    Log.i("UpdateManager", "A previous check update task is working, start check failed");
                }
                return false;
            } else {
                Map combinedParams = new HashMap();

                if (customParams != null) {
                    combinedParams.putAll(customParams);
                }

                if (extraInfo != null) {
                    combinedParams.putAll(extraInfo.toMap());
                }

                // The task is created and started while holding checkLock, so two callers cannot
                // both find no running task and each start one.
                checkTask = new CheckTask(this, checkRequest, combinedParams, callback);
                checkTask.start();
                return true;
            }
        }
    }

    /**
     * Starts the download; if no download URL is known yet, an update check is performed first.
     */
    public void download(DownloadCallback callback) {
        download(callback, false);
    }

    /**
     * If no download URL is known yet, a new check request will be performed.
     * Unless retrying, the saved retry count is reset.
     */
    protected void download(DownloadCallback callback, boolean retry) {
        synchronized (downloadLock) {
            if (TextUtils.isEmpty(downloadUrl)) {
                if (debug) {
                    Log.d("UpdateManager", "Empty download URL:" + downloadUrl + ", check update now");
                }
                // CheckThenDownload continues the download once the check finishes; the boolean
                // from checkUpdate is not consulted here.
                checkUpdate(new CheckThenDownload(this, callback));
            } else {
                startDownload(downloadUrl, callback);
            }
        }

        // Runs outside downloadLock. Only a first attempt resets the saved retry count, so retries
        // keep counting up.
        if (!retry) {
            PrefStore.putInt(context, "pref-retry-count", 0);
        }
    }

    private void startDownload(String url, DownloadCallback callback) {
        if (debug) {
            Log.d("UpdateManager", "Before performing download, url:" + url);
        }

        // The URL must be non-empty and match Patterns.WEB_URL; otherwise onDownloadFailed is the
        // only effect.
        if (!TextUtils.isEmpty(url) && Patterns.WEB_URL.matcher(url).matches()) {
            if (callback != null) {
                callback.onDownloadStart();
            }

            Intent downloadIntent = new Intent("com.daldato.appupdate.intent.DOWNLOAD");
            downloadIntent.setData(Uri.parse(downloadUrl));
            downloadIntent.putExtra("extra-filename", fileName);
            downloadIntent.putExtra("extra-dest", destination);

            // Without saved update info, the service gets no size, checksum or description extras.
            if (updateInfo != null) {
                downloadIntent.putExtra("extra-file-size", updateInfo.size);
                downloadIntent.putExtra("extra-checksum", updateInfo.md5);
                downloadIntent.putExtra("extra-dspt", updateInfo.description);
                downloadIntent.putExtra("extra-pri", updateInfo.priority);
                downloadIntent.putExtra("extra-extra_info", mapToJson(updateInfo.extraInfo));
            } else {
                if (debug) {
                    Log.w("UpdateManager", "Lastest update info is null");
                }
            }

            // Restricts the intent to this app's own components.
            downloadIntent.setPackage(context.getPackageName());
            // Records the URL and marks a download as pending; cancelDownload clears the mark.
            PrefStore.putString(context, "pref-last-down-url", url);
            PrefStore.putBoolean(context, "pref-need-redownload", true);
            context.startService(downloadIntent);
        } else {
            if (callback != null) {
                callback.onDownloadFailed();
            }
        }
    }

    /**
     * Sends DownloadService a cancel intent, clears the pending-download flag, and cancels any
     * retry alarm.
     */
    public void cancelDownload() {
        Intent downloadIntent = new Intent("com.daldato.appupdate.intent.CANCEL_DOWNLOAD");
        downloadIntent.setPackage(context.getPackageName());
        context.startService(downloadIntent);
        PrefStore.putBoolean(context, "pref-need-redownload", false);

        Intent retryIntent = new Intent("com.daldato.appupdate.intent.DOWNLOAD_RETRY");
        // FLAG_NO_CREATE returns an existing matching PendingIntent or null, so no new one is made
        // just to cancel it.
        PendingIntent retryPendingIntent = PendingIntent.getService(context, 0, retryIntent, PendingIntent.FLAG_NO_CREATE);

        if (retryPendingIntent != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(retryPendingIntent);
        }
        if (debug) {
            Log.d("UpdateManager", "Cancel download intent sent");
        }
    }

    /**
     * Returns null for null input, invalid JSON, or a version code that is missing or not
     * positive.
     */
    protected UpdateInfo parseUpdateInfo(String jsonUpdateInfo) {
        if (jsonUpdateInfo != null) {
            try {
                JSONObject json = new JSONObject(jsonUpdateInfo);

                int vc = json.optInt("vc", -1);
                String vn = json.optString("vn");
                String desc = json.optString("dspt");
                int priority = json.optInt("prt", 0);

                // Priority is capped at 2 (5 becomes 2) and negative times become 0; negative
                // priorities are kept as they are.
                if (priority > 2) {
                    priority = 2;
                }

                long t = json.optLong("time", 0);
                if (t < 0) {
                    t = 0;
                }
                long size = json.optLong("size");
                Iterator i = json.keys();
                Map extraInfo = new HashMap();

                // Every key not listed in AppUpdateConfig.paramKeys is kept as a string in
                // extraInfo.
                while (i.hasNext()) {
                    String key = i.next().toString();
                    if (AppUpdateConfig.paramKeys.contains(key)) {
                        continue;
                    }

                    String value = json.optString(key);
                    if (value != null) {
                        extraInfo.put(key, value);
                    }
                }

                if (vc > 0) {
                    UpdateInfo info = new UpdateInfo();
                    info.versionCode = vc;
                    info.versionName = vn;
                    info.priority = priority;
                    info.description = desc;
                    info.time = t;
                    info.extraInfo = extraInfo;
                    info.size = size;
                    info.md5 = json.optString("md5");

                    return info;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Writes the keys parseUpdateInfo reads, then puts extraInfo entries at the top level so they
     * come back as extra keys on the next load. info must not be null.
     */
    protected void saveUpdateInfo(UpdateInfo info) {
        JSONObject json = new JSONObject();

        try {
            json.put("vc", info.versionCode);
            json.put("vn", info.versionName);
            json.put("dspt", info.description);
            json.put("prt", info.priority);
            json.put("time", info.time);
            json.put("size", info.size);
            json.put("md5", info.md5);

            if (info.extraInfo != null) {
                // An extra key equal to a core key such as "vc" overwrites the value written
                // above.
                for (String key : (Set<String>) info.extraInfo.keySet()) {
                    json.put(key, info.extraInfo.get(key));
                }
            }

            String jsonUpdateInfo = json.toString();
            if (debug) {
                Log.d("UpdateManager", "saving update info:" + jsonUpdateInfo);
            }
            PrefStore.putString(context, "pref-update-info", jsonUpdateInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a null map; keys and values must be Strings, or the casts throw
     * ClassCastException.
     */
    protected String mapToJson(Map map) {
        if (map != null) {
            Iterator i = map.keySet().iterator();
            JSONObject json = new JSONObject();

            while (i.hasNext()) {
                String key = (String) i.next();
                String value = (String) map.get(key);

                try {
                    json.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return json.toString();
        }

        return null;
    }

    /**
     * Null or empty input and unparsable JSON all give null rather than an empty map; every value
     * is stored as its optString text.
     */
    protected Map jsonToMap(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                Map map = new HashMap();
                JSONObject obj = new JSONObject(json);

                Iterator i = obj.keys();

                while (i.hasNext()) {
                    String key = i.next().toString();
                    String value = obj.optString(key);

                    if (value != null) {
                        map.put(key, value);
                    }
                }

                return map;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * baseUrl must be non-null; setting baseUrlSet makes scheduleCheck pass this URL along.
     */
    public void setBaseUrl(URL baseUrl) {
        baseUrlStore.setBaseUrl(baseUrl.toString());
        baseUrlSet = true;
    }

    protected Map getCustomInfo() {
        return customInfo;
    }

    /**
     * Sets one RTC_WAKEUP alarm at max(now, checkStartTime) + checkInterval. For example, a start
     * time in the past with an interval of 3,600,000 fires one hour from now.
     */
    protected void scheduleCheck() {
        if (checkStartTime <= 0 || checkInterval <= 0) {
            if (debug) {
                Log.w("UpdateManager", "No need to schedule update-check, start:" + checkStartTime + ", interval:" + checkInterval);
            }
            return;
        }

        long now = System.currentTimeMillis();
        if (checkStartTime > now) {
            now = checkStartTime;
            if (debug) {
                Log.d("UpdateManager", "Going to schedule a further check-update task");
            }
        }

        Intent intent = new Intent("com.daldato.appupdate.intent.CHECK_UPDATE");
        intent.setPackage(context.getPackageName());

        if (baseUrlSet) {
            intent.putExtra("baseURL", baseUrlStore.getBaseUrl());
        }

        // FLAG_CANCEL_CURRENT replaces any earlier pending check intent, so repeated calls leave a
        // single alarm.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, now + checkInterval, pendingIntent);

        if (debug) {
            Log.d("UpdateManager", "Schedule update in " + checkInterval / 1000 + " seconds since " + (now - System.currentTimeMillis()) / 1000 + " seconds from now");
        }
    }
}
