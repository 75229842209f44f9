package com.daldato.sync.net;

import com.daldato.sync.response.PageInfo;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One sync data type's server operations: info, count, version, paged reads and writes.
 */
public interface SyncRequest {

    public PageInfo fetchInfo() throws ApiException;

    public int getCount() throws ApiException;

    public int getVersion() throws ApiException;

    /**
     * Changes from fromVersion up to toVersion (open-ended when negative), one page at a time.
     */
    public String fetchPage(int fromVersion, int toVersion, String pageParam) throws ServerException,
            ParseException;

    public String postJson(JSONObject data) throws ServerException, ParseException;

    public String postList(ArrayList mergeResult) throws ServerException, ParseException;

}
