package com.daldato.appupdate;

import java.util.Map;

/**
 * Storage class for update information.
 */
public class UpdateInfo {

    /** Value of key field */
    public String packageName;

    /** Update URL */
    public String url;

    /** MD5 hash code */
    public String md5;
    
    /** Update filePath */
    public String filePath;

    /** Expected update timestamp */
    public long timestamp;

    /** HTTP headers */
    public Map headers;

    /**
     * <code>true</code> if this is user requested check.
     */
    public boolean force = false;

    /** Download status */
    public int state = 0;
    
    /** Retry count */
    public int retryCount;

    /**
     * Until filled, these numbers are 0 and these strings are null.
     */
    public int versionCode;
    public String versionName;
    public int priority;
    public String description;
    public long time;
    /** Answer keys that are not known parameters, as strings */
    public Map extraInfo;
    /**
     * This is a long, while UpdateCheckResponse.size is an int, so copying from there widens
     * without loss.
     */
    public long size;
}
