/*
 * Builds and sends the backup requests: it posts a slot's description, uploads backup data in
 * typed pages, and reads counts, typed data, labels and slot or backup entries. Each public method
 * starts from one of six URLs read from ServerConfig. It passes that URL through buildSignedUrl
 * and appendDeviceKey from NetRequestBase and adds its own query parameters with '&'. It then
 * calls the inherited postJson or get and lets their ServerException or ParseException pass to the
 * caller.
 */
package com.daldato.sync.net;

import android.content.Context;

import com.daldato.sync.response.PageInfo;
import com.daldato.sync.response.ServerConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackupRequest extends NetRequestBase {
    String urlFetch;
    String urlList;
    String urlCount;
    String urlSearch;
    String urlLabel;
    String urlSlot;

    public BackupRequest(Context context) {
        super(context);

        // The six URLs are read once here, so this object keeps the values the config held when it
        // was built.
        urlFetch = ServerConfig.getInstance(context).getBackupInitUrl();
        urlList = ServerConfig.getInstance(context).getBackupUrl();
        urlCount = ServerConfig.getInstance(context).getBackupListUrl();
        urlSearch = ServerConfig.getInstance(context).getRestoreUrl();
        urlLabel = ServerConfig.getInstance(context).getSetLabelUrl();
        urlSlot = ServerConfig.getInstance(context).getDeleteBackupUrl();
    }

    @Override
    public PageInfo fetchInfo() {
        return null;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public String fetchPage(int fromVersion, int toVersion, String pageParam) {
        return null;
    }

    @Override
    public String postJson(JSONObject data) {
        return null;
    }

    @Override
    public String postList(ArrayList mergeResult) {
        return null;
    }

    /**
     * Adds the slotId parameter; for slot 3, a URL ending in '?k=v' becomes one ending in
     * '?k=v&slotId=3'.
     */
    private String buildSlotUrl(String url, int slotId) {
        StringBuilder builder = new StringBuilder("");
        builder.append("&").append("slotId").append("=").append(slotId);

        return url + builder.toString();
    }

    public String uploadSlot(int slotId, boolean hasContact, boolean hasSms,
            boolean hasCalllog, String label) throws ServerException, ParseException, JSONException {
        // Only slots 0 to 5 are accepted; for -1 or 6 the method returns null and sends nothing.
        if (slotId < 0 || slotId > 5) {
            return null;
        }

        String url = super.buildSignedUrl(urlFetch, 1);
        url = appendDeviceKey(url);
        url = buildSlotUrl(url, slotId);
        // The three flags and the label go in the JSON body, while the slot travels in the query
        // string.
        JSONObject jsonData = new JSONObject();
        jsonData.put("hasContact", hasContact);
        jsonData.put("hasSms", hasSms);
        jsonData.put("hasCalllog", hasCalllog);
        jsonData.put("label", label);

        return super.postJson(url, jsonData);
    }

    public String uploadBackup(int slotId, int type, int count, JSONArray array, boolean morePage)
            throws ServerException, ParseException, JSONException {
        String url = super.buildSignedUrl(urlList, 1);
        url = appendDeviceKey(url);
        StringBuilder builder = new StringBuilder("");
        // The slot number is sent under the key bakId, and morePage is written as the text true or
        // false; slot 2, type 1 with more pages gives '&bakId=2&type=1&morePage=true'.
        builder.append("&").append("bakId").append("=").append(slotId);
        builder.append("&").append("type").append("=").append(type);
        builder.append("&").append("morePage").append("=").append(morePage);
        url = url + builder.toString();
        JSONObject jsonData = new JSONObject();
        // count is sent as the caller passes it and is not taken from the length of array.
        jsonData.put("count", count);
        jsonData.put("datas", array);

        return super.postJson(url, jsonData);
    }

    public String fetchCount() throws ServerException, ParseException {
        // GET on urlCount with no parameters beyond what buildSignedUrl and appendDeviceKey add.
        String url = super.buildSignedUrl(urlCount, 1);
        url = appendDeviceKey(url);

        StringBuilder builder = new StringBuilder("");
        url += builder.toString();

        return super.get(url);
    }

    public String fetchByType(int slotId, int type) throws ServerException, ParseException {
        String url = super.buildSignedUrl(urlSearch, 1);
        url = appendDeviceKey(url);

        StringBuilder builder = new StringBuilder("");
        // This query key is the lower-case slotid, whereas the other methods send slotId.
        builder.append("&").append("slotid").append("=").append(slotId);
        builder.append("&").append("type").append("=").append(type);
        url = url + builder.toString();

        return super.get(url);
    }

    public String fetchByLabel(int slotId, String label) throws ServerException, ParseException {
        String url = super.buildSignedUrl(urlLabel, 1);
        url = appendDeviceKey(url);
        StringBuilder builder = new StringBuilder("");
        builder.append("&").append("slotId").append("=").append(slotId);
        // The label goes through the inherited encodeLabel before it joins the query string.
        builder.append("&").append("label").append("=").append(encodeLabel(label));
        url = url + builder.toString();

        return super.get(url);
    }

    public String fetchBySlot(int slotId) throws ServerException, ParseException {
        // Same URL as fetchByBackup, which differs by fixing slotId to 0 and adding backupId.
        String url = super.buildSignedUrl(urlSlot, 1);
        url = appendDeviceKey(url);
        StringBuilder builder = new StringBuilder("");
        builder.append("&").append("slotId").append("=").append(slotId);
        url = url + builder.toString();

        return super.get(url);
    }

    public String fetchByBackup(int backupId) throws ServerException, ParseException {
        String url = super.buildSignedUrl(urlSlot, 1);
        url = appendDeviceKey(url);
        StringBuilder builder = new StringBuilder("");
        // slotId is always 0 here, so only backupId varies between calls.
        builder.append("&").append("slotId").append("=").append(0);
        builder.append("&").append("backupId").append("=").append(backupId);
        url = url + builder.toString();

        return super.get(url);
    }

}
