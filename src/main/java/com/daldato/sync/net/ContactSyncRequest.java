/*
 * Performs contact sync through the SyncRequest calls, each building a URL with buildSignedUrl and
 * handing it to a NetRequestBase helper. Unlike the call-log request, no device key is appended to
 * any URL.
 */
package com.daldato.sync.net;

import android.content.Context;

import com.daldato.sync.response.PageInfo;
import com.daldato.sync.response.ServerConfig;

import java.util.ArrayList;

import org.json.JSONObject;

public class ContactSyncRequest extends NetRequestBase {
    String urlFetch;
    String urlList;
    String urlUpdate;
    String urlSearch;

    public ContactSyncRequest(Context context) {
        super(context);
        // Four URLs read from ServerConfig once, at construction.
        urlFetch = ServerConfig.getInstance(context).getContactVersionUrl();
        urlList = ServerConfig.getInstance(context).getContactListUrl();
        urlUpdate = ServerConfig.getInstance(context).getContactUpdateUrl();
        urlSearch = ServerConfig.getInstance(context).getContactChangesUrl();
    }

    @Override
    public PageInfo fetchInfo() throws ApiException {
        // needInfo=1 is appended only for fetchInfo and getCount, while getVersion uses the bare
        // version URL.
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
        String url = super.buildSignedUrl(urlSearch, 1);
        // fromVersion, toVersion and pageParam go to requestPage unchanged, and this URL carries
        // no extra parameters.
        return super.requestPage(url, fromVersion, toVersion, pageParam);
    }

    @Override
    public String postJson(JSONObject data) throws ServerException {
        String url = super.buildSignedUrl(urlUpdate, 1);

        return super.postJson(url, data);
    }

    @Override
    public String postList(ArrayList mergeResult) throws ServerException {
        String url = super.buildSignedUrl(urlList, 1);

        // The merge list is sent through requestJoinedList under the key contactid.
        return super.requestJoinedList(url, "contactid", mergeResult);
    }

}
