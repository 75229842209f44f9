/*
 * Sends one feedback message as an HTTP POST and reports whether the server answered with status
 * 200. The request carries a JSON object with the device id, account name, package name, app
 * version and message. It is sent as a single form field over a new ProxyHttpClient that is shut
 * down after the call. The base URL is a static field, so setBaseUrl changes it for every sender.
 */
package com.daldato.sync.net;

import android.content.Context;

import com.daldato.sync.utils.DeviceIdUtil;
import com.daldato.sync.account.SyncAccountManager;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackSender {
    /**
     * Network protocol keys
     */
    public static String KEY_TOKEN = "token";
    public static String KEY_ACCOUNT = "account";
    public static String KEY_APP_NAME = "appName";
    public static String KEY_APP_VERSION = "appVersion";
    public static String KEY_MESSAGE = "message";

    private static String baseUrl = "http://feedback.example";
    private String message;

    public FeedbackSender(String message) {
        this.message = message;
    }

    public static void setBaseUrl(String baseUrl) {
        FeedbackSender.baseUrl = baseUrl;
    }

    public boolean send(Context context) {
        String url = baseUrl + "/feedback";

        /*
         * Request body: token, account, appName, appVersion and message.
         */
        JSONObject jsonData = new JSONObject();
        boolean ret = false;
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        String token = DeviceIdUtil.getDeviceId(context);

        String appName = context.getPackageName();
        // Stays "0" if the package lookup below throws.
        String appVersion = "0";
        String account = SyncAccountManager.getInstance(context)
                .getAccountName();

        try {
            appVersion = context.getApplicationContext().getPackageManager()
                    .getPackageInfo(appName, 0).versionName;
        } catch (Exception e) {

        }

        try {
            jsonData.put(KEY_TOKEN, token);
            jsonData.put(KEY_ACCOUNT, account);
            jsonData.put(KEY_MESSAGE, message);
            jsonData.put(KEY_APP_NAME, appName);
            jsonData.put(KEY_APP_VERSION, appVersion);
        } catch (JSONException e) {
            // A JSON failure returns false before any client is created, so nothing needs shutting
            // down.
            return ret;
        }

        HttpPost httpPost = new HttpPost(url);
        ProxyHttpClient httpClient = new ProxyHttpClient(context);

        /* send json */
        try {
            // The whole JSON text travels as the value of one form field named question,
            // URL-encoded as UTF-8.
            NameValuePair paramsString = new BasicNameValuePair("question",
                    jsonData.toString());
            params.add(paramsString);
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            HttpResponse response;
            response = httpClient.execute(httpPost);

            int statusCode = response.getStatusLine().getStatusCode();

            // Only exactly 200 counts as success; any other status, such as 201 or 204, leaves ret
            // false.
            if (statusCode == 200) {
                ret = true;
            }
        } catch (Exception e) {
            ret = false;
        } finally {
            // Runs on success and failure alike and releases the connections of this per-call
            // client.
            httpClient.getConnectionManager().shutdown();
        }

        return ret;
    }
}
