/*
 * Builds and sends the HTTP requests for the sync service and turns the answers into strings,
 * versions, counts or page info. A static factory hands out one cached request object per numeric
 * type, and subclasses use the protected helpers to build URLs and fetch data. URLs are built by
 * filling the shared params map and appending it as a query string, optionally followed by a
 * device key. The result goes to get, postForm or postJsonBody, which open a fresh
 * ProxyHttpClient, read the body into one string and shut the client down. The request* helpers
 * parse that string with PimResponse, turning result code -2 into a sync restart plus
 * TimeoutException and -9999 into ApiException.
 */
package com.daldato.sync.net;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

import com.daldato.sync.account.SyncAccountManager;
import com.daldato.sync.response.PageInfo;
import com.daldato.sync.response.PimResponse;
import com.daldato.sync.response.RecordInfo;
import com.daldato.sync.utils.GzipHttpUtil;

/**
 * Base for the per-data-type sync requests; each instance carries its own params map and context,
 * so a cached instance keeps both between calls.
 */
public abstract class NetRequestBase implements SyncRequest {
    private static final String TAG = "PIMConnector";
    /**
     * Cache keyed by the boxed int type passed to create, so each type gets at most one instance
     * for the life of the process.
     */
    private static HashMap instances = new HashMap();
    /**
     * Shared immutable headers: Accept-Encoding goes on every GET and JSON POST, Content-Encoding
     * only on the gzipped JSON POST.
     */
    private static final Header gzipAcceptHeader = new BasicHeader("Accept-Encoding", "gzip");
    private static final Header gzipContentHeader = new BasicHeader("Content-Encoding", "gzip");
    /**
     * Replaced by a new client on every postForm or postJsonBody call; get uses a local client
     * instead.
     */
    private ProxyHttpClient httpClient;
    /**
     * Query parameters reused by requestPage and buildSignedUrl; each clears it first, so it only
     * holds the most recent call's values.
     */
    private Map params = new HashMap();
    
    private Context  context;    

    /**
     * Returns the cached instance when one exists, so the context of a later call is ignored for
     * that type. Unknown types return null and nothing is cached.
     */
    public static NetRequestBase create(int type, Context context) {
        NetRequestBase req = null;

        if (instances != null && instances.containsKey(type)) {
            return (NetRequestBase)instances.get(type);
        }
        switch (type) {
        case 0:
            req = new ContactSyncRequest(context);
            instances.put(type, req);
            break;
        case 1:
            req = new CalllogSyncRequest(context);
            instances.put(type,  req);
            break;
        case 2:
            req = new SmsSyncRequest(context);
            instances.put(type, req);
            break;
        case 3:
            req = new NoteSyncRequest(context);
            instances.put(type,  req);
            break;
        case 100:
            req = new BackupRequest(context);
            instances.put(type,  req);
            break;
        default:
        }
        return req;
        
    }
    
    public NetRequestBase(Context context) {
        this.context = context;   
    }

    /**
     * Result code 0 yields the page info; any code other than 0, -2 or -9999 returns null without
     * throwing.
     */
    protected PageInfo requestInfo(String url) throws ApiException {
        PageInfo version = null;
        String result = get(url);
        PimResponse response = new PimResponse(result, 14);
        int resultCode = response.getResultCode();
        if (resultCode == 0) {
            version = response.getContent().getPageInfo();
        }else if (resultCode == -2) {
              // Restarts the account sync before throwing, so the caller only has to handle the
              // exception.
              SyncAccountManager.getInstance(context).startSync(context);
              throw new TimeoutException(this);
         }else if (resultCode == -9999) {
             throw new ApiException(this);
        }
        
        return version;
    }

    /**
     * Returns the server's total record count. -1 means the call succeeded but carried no record
     * info, and -2 is left in place for result codes not handled below.
     */
    protected int requestCount(String url) throws ApiException {
        int count = -2;
        String result = get(url);
        PimResponse response = new PimResponse(result, 14);
        int resultCode = response.getResultCode();
        if (resultCode == 0) {
            RecordInfo rinfo = response.getContent().getInfo();
            if (rinfo != null) {
                count = rinfo.getTotalRecNum();
            } else {
                count = -1;
            }
        } else if (resultCode == -2) {
              SyncAccountManager.getInstance(context).startSync(context);
              throw new TimeoutException(this);
        }else if (resultCode == -9999) {
            throw new ApiException(this);
       }
        return count;
    }

    /**
     * Same code handling as requestCount: -2 comes back for unhandled result codes, otherwise
     * toVersion from the content.
     */
    protected int requestVersion(String url) throws ApiException {
        int version = -2;
        String result = get(url);
        PimResponse response = new PimResponse(result, 14);
        int resultCode = response.getResultCode();
        if (resultCode == 0) {
            version = response.getContent().toVersion;
        } else if (resultCode == -2) {
              SyncAccountManager.getInstance(context).startSync(context);
              throw new TimeoutException(this);
        }else if (resultCode == -9999) {
            throw new ApiException(this);
       }
        return version;
    }

    /**
     * Example: fromVersion 5, toVersion -1, filter null gives ver=5 and rn=1000 with no to_ver.
     * HashMap order decides the order of the pairs in the query string.
     */
    protected String requestPage(String url, int fromVersion, int toVersion, String filter) {
        params.clear();
        params.put("ver", String.valueOf(fromVersion));
        if (toVersion > -1) {
            params.put("to_ver", String.valueOf(toVersion));
        }
        // Page size requested from the server is fixed at 1000 records.
        params.put("rn", "1000");
        
        if (filter != null) {
            params.put("page", filter);
        }
        String signedUrl = appendParams(url);
        
        // send request
        String body = get(signedUrl);

        return body;
    }

    /**
     * Joins the list with commas and posts it as one form field, so ["a","b","c"] becomes
     * fieldName=a,b,c. The list must hold at least one String, since element 0 is read
     * unconditionally.
     */
    public String requestJoinedList(String url, String fieldName, ArrayList joined) {
        int len = joined.size();
        String strJoined;
        StringBuilder sb = new StringBuilder("");
        sb.append((String) joined.get(0));
        for (int i = 1; i < len; i++) {
            sb.append(",");
            sb.append((String) joined.get(i));
        }
        strJoined = sb.toString();
        ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
        pairs.add(new BasicNameValuePair(fieldName, strJoined));
        String responseString = postForm(url, pairs);
        return responseString;
    }

    /**
     * Form-encodes the label as "label=<value>" and drops the first 6 characters ("label="),
     * leaving only the encoded value. For example, "a&b" gives "a%26b".
     */
    public String encodeLabel(String label) {
        if (label == null) {
            return null;
        }
        ArrayList<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
        nvps.add(new BasicNameValuePair("label", label));
        String s = URLEncodedUtils.format(nvps, HTTP.UTF_8).substring(6);
        return s;
    }

    protected String postJson(String url, JSONObject json) {
        return postJsonBody(url, json);
    }

    /**
     * readLine strips line terminators, so multi-line bodies come back joined with no separators.
     * On an IOException whatever was read so far is returned.
     */
    private String readStream(InputStream content) {
        // set up a StringBuilder object to store the data
        BufferedReader reader = new BufferedReader(new InputStreamReader(content));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                Log.e(TAG, e.toString());
            }
        }
        return sb.toString();
    }
    
    /**
     * Joins every entry as &key=value. If the url already has a "?" after its first character, the
     * pairs are simply appended; otherwise the first & becomes "?". Values are appended as-is,
     * with no encoding.
     */
    private String appendParams(String url) {
        StringBuilder sb = new StringBuilder("");
        String strParams = null;
        if (params != null) {
            Set keySet = params.keySet();
            Iterator it = params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry me = (Map.Entry) it.next();
                sb.append("&").append(me.getKey()).append("=").append(me.getValue());
            }
            strParams = sb.toString();
            //Add "?" if there's no "?" in the url
            if(url.indexOf("?") > 0 || strParams.equals("")){
                
            }else {
                strParams = strParams.replaceFirst("&", "?");
            }
        }

        return url + strParams;
    }
    
    /**
     * Throws ServerException and restarts the sync when no token is available yet, so callers
     * retry after the account sync completes.
     */
    protected synchronized String buildSignedUrl(String url, int type) throws ServerException{
        SyncAccountManager tokenMgr = SyncAccountManager.getInstance(context);
        String token = tokenMgr.getToken();
        if(token == null || token == "token_pendding"){
            tokenMgr.startSync(context);
            throw new ServerException(this);
        }
        // Clears whatever requestPage left in the shared map before the sid is added.
        params.clear();
        
        // Bit 1 or bit 2 of type adds the sid, and both write the same key, so type 3 still yields
        // one sid pair. With type 0 the url comes back unchanged.
        if((type & 1) > 0){
            params.put("sid", token);
        }
        if((type & 2) >0){
            params.put("sid", token);
        }
        
        StringBuilder sb = new StringBuilder("");
        String strParams = null;
        if (params != null) {
            Set keySet = params.keySet();
            Iterator it = params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry me = (Map.Entry) it.next();
                sb.append("&").append(me.getKey()).append("=").append(me.getValue());
            }
            strParams = sb.toString();
            // the first parameter always starts the query string
            if(strParams.equals("")){
                
            }else {
                // Unlike appendParams, this does not check for an existing "?", so the base url is
                // expected to have no query string.
                strParams = strParams.replaceFirst("&", "?");
            }
        }

        return url + strParams;
    }
    
    /**
     * Always appends with "&", so the url should already carry a query string, such as the output
     * of buildSignedUrl.
     */
    protected String appendDeviceKey(String url) throws ParseException{
        String deviceId;
        deviceId = NebulaManager.getInstance(context).getDeviceId();
        if(deviceId == null){
            throw new ParseException(this);
        }
        
        StringBuilder sb = new StringBuilder("");
        String strDeviceKeyParams = null;
        sb.append("&");
        sb.append("devicekey");
        sb.append("=");
        sb.append(deviceId);
        strDeviceKeyParams = sb.toString();


        return url + strDeviceKeyParams;
    }

    /**
     * Returns null when the request or read fails; the error is only logged.
     */
    private String postForm(String url, ArrayList fields) {
        HttpPost post = new HttpPost(url);
        // connect
        httpClient = new ProxyHttpClient(context);
        InputStream content = null;
        String responseString = null;
        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(fields);
            post.setEntity(entity);
            HttpResponse response = httpClient.execute(post);
            content = response.getEntity().getContent();
            responseString = readStream(content);
            // Reached only after the body has been fully read into responseString.
            httpClient.getConnectionManager().shutdown();
        } catch (IllegalStateException ex) {
            Log.e(TAG, ex.toString());
        } catch (IOException ex) {
            Log.e(TAG, ex.toString());
        }
        return responseString;
    }

    /**
     * Sends the JSON as a gzip-compressed body and decodes the reply when its Content-Encoding
     * lists gzip. Returns null on failure.
     */
    private String postJsonBody(String url, JSONObject json) {
        HttpPost post = new HttpPost(url);
        post.addHeader(gzipAcceptHeader);
        post.addHeader(gzipContentHeader);
        // connect

        httpClient = new ProxyHttpClient(context);

        InputStream content = null;
        HttpEntity ent = null;
        String responseString = null;
        String req = json.toString();

        int span = 1000;
        for (int i = 0; i < req.length(); i += span) {
            if (i + span > req.length()) {
                req.substring(i);
            } else {
                req.substring(i, i + span);
            }
        }
        try {
            
            byte[] zip = null;
            // Compresses the whole JSON string; the Content-Encoding header added above tells the
            // server to inflate it.
            zip = GzipHttpUtil.gzip(req);
            
            ByteArrayEntity entity = new ByteArrayEntity(zip);
            post.setEntity(entity);
            HttpResponse response = httpClient.execute(post);
            ent = response.getEntity();
            final Header contentEncoding = ent.getContentEncoding();
            if (GzipHttpUtil.hasHeaderElement(contentEncoding, "gzip")) {
                content = GzipHttpUtil.openDecodedContent(ent);
            } else {
                content = ent.getContent();
            }
            responseString = readStream(content);
            httpClient.getConnectionManager().shutdown();
        } catch (IllegalStateException ex) {
            Log.e(TAG, ex.toString());
        } catch (IOException ex) {
            Log.e(TAG, ex.toString());
        }
        return responseString;
    }

    /**
     * Public GET used by every request* helper. It returns the body as one string with line breaks
     * removed, or null after logging any exception, so callers such as PimResponse receive null on
     * network errors.
     */
    public String get(String url) {
        String result = null;
        HttpGet get = new HttpGet(url);
        get.addHeader(gzipAcceptHeader);
        // Local client, so this method does not replace the httpClient field used by the POST
        // helpers.
        ProxyHttpClient httpClient = new ProxyHttpClient(context);

        BufferedReader reader = null;

        InputStream in = null;
        try {

            HttpEntity ent = httpClient.execute(get).getEntity();
            final Header contentEncoding = ent.getContentEncoding();
            if (GzipHttpUtil.hasHeaderElement(contentEncoding, "gzip")) {
                in = GzipHttpUtil.openDecodedContent(ent);
            } else {
                in = ent.getContent();
            }

            reader = new BufferedReader(new InputStreamReader(in));
            StringBuffer sb = new StringBuffer("");
            String line = "";
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            httpClient.getConnectionManager().shutdown();
            result = sb.toString();
        } catch (ClientProtocolException ex) {
            Log.e(TAG, ex.toString());
        } catch (IOException ex) {
            Log.e(TAG, ex.toString());
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        } finally {
            // Closing both reader and stream is harmless when the reader already closed the
            // stream, and it covers the case where the reader was never created.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                }
            }
        }
        return result;
    }
}
