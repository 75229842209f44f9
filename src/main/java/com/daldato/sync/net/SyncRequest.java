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
     * version and rows select which changes and how many per page.
     */
    public String fetchPage(int version, int rows, String pageParam) throws ServerException,
            ParseException;

    public String postJson(JSONObject data) throws ServerException, ParseException;

    public String postList(ArrayList mergeResult) throws ServerException, ParseException;

}
