/*
 * Performs call-log sync through the SyncRequest calls: it reads the server version and info,
 * fetches change pages between two versions, posts updates and posts a merged list. Every method
 * builds its URL with buildSignedUrl, appends the device key and hands off to the matching
 * NetRequestBase helper. Request format and error handling therefore live in that base class.
 */
package com.daldato.sync.net;

import android.content.Context;

import com.daldato.sync.response.PageInfo;
import com.daldato.sync.response.ServerConfig;

import java.util.ArrayList;

import org.json.JSONObject;

public class CalllogSyncRequest extends NetRequestBase {
    String urlFetch;
    String urlList;
    String urlUpdate;
    String urlSearch;

    public CalllogSyncRequest(Context context) {
        super(context);
        // Four URLs read from ServerConfig once, at construction.
        urlFetch = ServerConfig.getInstance(context).getCallLogVersionUrl();
        urlList = ServerConfig.getInstance(context).getCallLogListUrl();
        urlUpdate = ServerConfig.getInstance(context).getCallLogUpdateUrl();
        urlSearch = ServerConfig.getInstance(context).getCallLogChangesUrl();
    }

    @Override
    public PageInfo fetchInfo() throws ApiException {
        String url = super.buildSignedUrl(urlFetch, 1);
        // needInfo=1 is appended for fetchInfo and getCount, while getVersion calls the same URL
        // without it.
        url = appendDeviceKey(url) + "&needInfo=1";
        return super.requestInfo(url);
    }

    @Override
    public int getCount() throws ApiException {
        String url = super.buildSignedUrl(urlFetch, 1);
        url = appendDeviceKey(url) + "&needInfo=1";
        return super.requestCount(url);
    }

    @Override
    public int getVersion() throws ApiException {
        String url = super.buildSignedUrl(urlFetch, 1);
        url = appendDeviceKey(url);
        return super.requestVersion(url);
    }

    @Override
    public String fetchPage(int fromVersion, int toVersion, String pageParam) throws ServerException,
            ParseException {
        String url = super.buildSignedUrl(urlSearch, 1);
        url = appendDeviceKey(url);
        // fromVersion, toVersion and pageParam go to requestPage unchanged.
        return super.requestPage(url, fromVersion, toVersion, pageParam);
    }

    @Override
    public String postJson(JSONObject data) throws ServerException, ParseException {
        String url = super.buildSignedUrl(urlUpdate, 1);
        url = appendDeviceKey(url);

        return super.postJson(url, data);
    }

    @Override
    public String postList(ArrayList mergeResult) throws ServerException, ParseException {
        String url = super.buildSignedUrl(urlList, 1);
        url = appendDeviceKey(url);

        // The merge result is sent through requestJoinedList under the key calllogid.
        return super.requestJoinedList(url, "calllogid", mergeResult);
    }

}
