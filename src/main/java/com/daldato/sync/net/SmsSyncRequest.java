package com.daldato.sync.net;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

import com.daldato.sync.response.PageInfo;
import com.daldato.sync.response.ServerConfig;

/**
 * SMS sync requests. Type code 2 in NetRequestBase.create.
 */
public class SmsSyncRequest extends NetRequestBase {

    String  smsUrl;
    String  infoUrl;
    String  jsonUrl;
    String  pageUrl;

    public SmsSyncRequest(Context context) {
        super(context);
        // All four URLs are read once at construction, so later ServerConfig changes do not reach
        // a cached instance.
        infoUrl = ServerConfig.getInstance(context).getSmsVersionUrl();
        smsUrl = ServerConfig.getInstance(context).getSmsListUrl();
        jsonUrl = ServerConfig.getInstance(context).getSmsUpdateUrl();
        pageUrl = ServerConfig.getInstance(context).getSmsChangesUrl();
    }

    
    /**
     * needInfo=1 is appended after the device key, which relies on the signed URL already holding
     * a '?'.
     */
    @Override
    public PageInfo fetchInfo() throws ApiException {
       return super.requestInfo(appendDeviceKey(buildSignedUrl(infoUrl, 
               1)) + "&needInfo=1"); 
    }
    
    @Override
    public int getCount() throws ApiException {
        return super.requestCount(appendDeviceKey(buildSignedUrl(infoUrl, 
                1)) + "&needInfo=1");
    }

    /**
     * Same version endpoint as fetchInfo, but without needInfo.
     */
    @Override
    public int getVersion() throws ApiException {
        return super.requestVersion(appendDeviceKey(buildSignedUrl(infoUrl, 
                1)));
    }

    @Override
    public String fetchPage(int fromVersion, int toVersion, String pageParam)
            throws ServerException, ParseException {
        // The page parameter is passed on as the page filter.
        return super.requestPage(appendDeviceKey(buildSignedUrl(pageUrl, 1)),
                fromVersion, toVersion, pageParam);
    }

    @Override
    public String postJson(JSONObject jo) throws ServerException, ParseException {
        return super.postJson(appendDeviceKey(buildSignedUrl(jsonUrl, 1)), jo);
    }

    @Override
    public String postList(ArrayList joined)
            throws ServerException, ParseException {
        return super.requestJoinedList(appendDeviceKey(buildSignedUrl(smsUrl, 1)), "smsid",
                joined);
    }

}
