package com.daldato.sync.net;

import android.content.Context;

import com.daldato.sync.response.PageInfo;
import com.daldato.sync.response.ServerConfig;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Sync request for notes; every URL is signed before use.
 */
public class NoteSyncRequest extends NetRequestBase {
    String urlFetch;
    String urlList;
    String urlUpdate;
    String urlSearch;

    public NoteSyncRequest(Context context) {
        super(context);
        urlFetch = ServerConfig.getInstance(context).getNoteVersionUrl();
        urlList = ServerConfig.getInstance(context).getNoteListUrl();
        urlUpdate = ServerConfig.getInstance(context).getNoteUpdateUrl();
        urlSearch = ServerConfig.getInstance(context).getNoteChangesUrl();
    }

    @Override
    public PageInfo fetchInfo() throws ApiException {
        // Info and count share the version URL; needInfo=1 asks the server to include details.
        String url = super.buildSignedUrl(urlFetch, 1) + "&needInfo=1";
        return super.requestInfo(url);
    }

    @Override
    public int getCount() throws ApiException {
        String url = super.buildSignedUrl(urlFetch, 1) + "&needInfo=1";
        return super.requestCount(url);
    }

    @Override
    public int getVersion() throws ApiException {
        String url = super.buildSignedUrl(urlFetch, 1);
        return super.requestVersion(url);
    }

    @Override
    public String fetchPage(int fromVersion, int toVersion, String pageParam) throws ServerException {
        // Pages come from the changes URL, not the version URL.
        String url = super.buildSignedUrl(urlSearch, 1);
        return super.requestPage(url, fromVersion, toVersion, pageParam);
    }

    @Override
    public String postJson(JSONObject data) throws ServerException, ParseException {
        String url = super.buildSignedUrl(urlUpdate, 1);
        // Writes carry the device key, while reads here are signed only.
        url = appendDeviceKey(url);

        return super.postJson(url, data);
    }

    @Override
    public String postList(ArrayList mergeResult) throws ServerException, ParseException {
        String url = super.buildSignedUrl(urlList, 1);
        url = appendDeviceKey(url);

        // Merge results are sent joined with the "----" separator.
        return super.requestJoinedList(url, "----", mergeResult);
    }

}
