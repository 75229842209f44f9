package com.daldato.appupdate;

import java.util.Map;

/**
 * Response body to client introduction request
 */
public class UpdateCheckResponse {
    /**
     * Response status
     */
    public int status;

    /**
     * Update version for given version, {@code null} if there's no update
     * available.
     */
    public String version;

    /**
     * Update file size for given version. Not valid if {@code url} is
     * {@code null}.
     */
    public int size;

    /**
     * URL for update file, {@code null} if there's no update available
     */
    public String url;

    /**
     * HTTP headers
     */
    public Map headers;

    /**
     * Expected expire time of response
     */
    public long expireTime;

    /**
     * Server timestamp
     */
    public long serverTime;

    /**
     * MD5 for package to download
     * 
     * Not valid if {@code url} is {@code null}
     */
    public String md5;
}
