/*
 * Supplies the sync and account server base URLs and builds each endpoint URL by adding a fixed
 * path to the server base. getInstance creates one shared instance from the first Context passed
 * in. Its constructor may replace the defaults from a mode.debug asset, and along the way it hands
 * update and feedback base URLs to UpdateManager and FeedbackSender. The URLs do not change after
 * construction.
 */
package com.daldato.sync.response;

import android.content.Context;
import android.text.TextUtils;

import com.daldato.appupdate.UpdateManager;
import com.daldato.sync.net.FeedbackSender;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ServerConfig {

    private static String defaultServerUrl = "http://api.sync-server.example:8088";
    
    private static String defaultBatmanUrl = "http://api.sync-server.example:8088/batman/";

    private static ServerConfig sInstance = null;

    /**
     * Both URLs start at the static defaults and change only when mode.debug names them.
     */
    private String serverUrl = defaultServerUrl;

    private String accountServerUrl = defaultBatmanUrl;

    public ServerConfig(Context context) {
        try {
            // a "mode.debug" asset may override the server URLs with key=value lines
            String[] assets = context.getAssets().list("");
            // Only the asset root is scanned, and the loop stops after the first mode.debug match.
            for (int i = 0; i < assets.length; i++) {
                if ("mode.debug".equals(assets[i])) {
                    InputStream is = context.getAssets().open("mode.debug");
                    InputStreamReader inputStreamReader = new InputStreamReader(is);
                    BufferedReader reader = new BufferedReader(inputStreamReader);

                    String line;
                    Map<String, String> urls = new HashMap<String, String>();

                    // At most the first four lines are read; empty lines, and the null readLine
                    // returns at end of file, are skipped, so a shorter file works.
                    for (int lineNumber = 0; lineNumber < 4; lineNumber++) {
                        line = reader.readLine();

                        if (TextUtils.isEmpty(line))
                            continue;

                        // The line is split at '=', so PIM_SERVER_URL=x gives key PIM_SERVER_URL
                        // and value x; a repeated key keeps the last value read.
                        String[] keyValues = line.split("=");
                        urls.put(keyValues[0], keyValues[1]);
                    }

                    if (urls.containsKey("PIM_SERVER_URL"))
                        serverUrl = urls.get("PIM_SERVER_URL");

                    if (urls.containsKey("ACCOUNT_SERVER_URL"))
                        accountServerUrl = urls.get("ACCOUNT_SERVER_URL");
                    
                    // A malformed update URL throws MalformedURLException, which is an
                    // IOException, ending the constructor before the feedback URL is set; server
                    // URLs already assigned keep their new values.
                    if (urls.containsKey("UPDATE_SERVER_URL")) {
                        URL baseUrl = new URL(urls.get("UPDATE_SERVER_URL"));
                        UpdateManager.getInstance(context.getApplicationContext()).setBaseUrl(baseUrl);
                    }
                    
                    if (urls.containsKey("FEEDBACK_SERVER_URL"))
                        FeedbackSender.setBaseUrl(urls.get("FEEDBACK_SERVER_URL"));
                    
                    // Closing the reader also closes the asset stream under it.
                    reader.close();
                    break;
                }
            }
        } catch (IOException e) {
        }
    }

    /**
     * Synchronized so that concurrent first calls build a single instance; later calls ignore
     * their Context argument.
     */
    public static final synchronized ServerConfig getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ServerConfig(context);
        }
        return sInstance;
    }

    /**
     * Returned as configured, with no path added.
     */
    public final String getAccountServerUrl() {
        return accountServerUrl;
    }

    /**
     * Each endpoint getter joins serverUrl and a fixed path, for example the default base plus
     * /contact/getversion.json.
     */
    public final String getContactVersionUrl() {
        return serverUrl + "/contact/getversion.json";
    }

    public final String getContactListUrl() {
        return serverUrl + "/contact/getcontact.json";
    }

    public final String getContactUpdateUrl() {
        return serverUrl + "/contact/update.json";
    }

    public final String getContactChangesUrl() {
        return serverUrl + "/contact/getchanges.json";
    }

    public final String getSmsListUrl() {
        return serverUrl + "/sms/getsms.json";
    }

    public final String getSmsVersionUrl() {
        return serverUrl + "/sms/getversion.json";
    }

    public final String getSmsUpdateUrl() {
        return serverUrl + "/sms/update.json";
    }

    public final String getSmsChangesUrl() {
        return serverUrl + "/sms/getchanges.json";
    }

    public final String getCallLogListUrl() {
        return serverUrl + "/calllog/getcalllog.json";
    }

    public final String getCallLogVersionUrl() {
        return serverUrl + "/calllog/getversion.json";
    }

    public final String getCallLogUpdateUrl() {
        return serverUrl + "/calllog/update.json";
    }

    public final String getCallLogChangesUrl() {
        return serverUrl + "/calllog/getchanges.json";
    }

    public final String getNoteListUrl() {
        return serverUrl + "/note/getcalllog.json";
    }

    public final String getNoteVersionUrl() {
        return serverUrl + "/note/getversion.json";
    }

    public final String getNoteUpdateUrl() {
        return serverUrl + "/note/update.json";
    }

    public final String getNoteChangesUrl() {
        return serverUrl + "/note/getchanges.json";
    }

    /**
     * Backup endpoints sit under the /pimlogic/backup path of the same server.
     */
    public final String getBackupInitUrl() {
        return serverUrl + "/pimlogic/backup/init.json";
    }

    public final String getBackupUrl() {
        return serverUrl + "/pimlogic/backup/backup.json";
    }

    public final String getBackupListUrl() {
        return serverUrl + "/pimlogic/backup/list.json";
    }

    public final String getRestoreUrl() {
        return serverUrl + "/pimlogic/backup/restore.json";
    }

    public final String getSetLabelUrl() {
        return serverUrl + "/pimlogic/backup/setlabel.json";
    }

    public final String getDeleteBackupUrl() {
        return serverUrl + "/pimlogic/backup/del.json";
    }
}
