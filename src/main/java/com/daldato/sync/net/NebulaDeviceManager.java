/*
 * Registers this device with an account server and keeps the device key it gets back, together
 * with the client used for later calls. Registration runs on a background DeviceInitTask. isReady
 * and the getters never wait for it: they answer null or false until init has succeeded, and they
 * start a new attempt when none is running. The initializing flag, shared with DeviceInitTask,
 * keeps startInit from launching another attempt while one runs. ready, client and the keys are
 * volatile so values set on that thread are seen by callers.
 */
package com.daldato.sync.net;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.daldato.account.device.DeviceManager;
import com.daldato.account.net.HttpUtils;
import com.daldato.sync.response.ServerConfig;
import com.daldato.sync.utils.DeviceIdUtil;
import com.daldato.sync.utils.NetworkUtil;
import com.prilelor.client.api.NebulaClient;
import com.prilelor.client.api.NebulaException;
import com.prilelor.client.api.NebulaRequestInfo;
import com.a.a.a.a.DeviceRequest;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class NebulaDeviceManager {
    final private String logTag = "NebulaDevice";
    private Context context;
    private volatile NebulaClient client;
    private volatile boolean ready = false;
    volatile boolean initializing = false;

    private String deviceId;
    private volatile String key;
    private volatile String encodedKey;

    public static String defaultDeviceId = "00000000";

    public NebulaDeviceManager(Context context) {
        this.context = context;
        try {
            // A start-up failure only clears client and ready; a later isReady call retries.
            startInit();
        } catch (Exception e) {
            client = null;
            ready = false;

            Log.e(logTag, e.toString());
        }
    }

    /* returns at once; starts a background init when not ready */
    public synchronized boolean isReady() {
        if (ready && client != null) {
            return true;
        }

        startInit();
        return false;
    }

    private void startInit() {
        // initializing is cleared only by DeviceInitTask after init ends, whether it succeeded or
        // not.
        if (!initializing) {
            initializing = true;
            Thread thread = new Thread(new DeviceInitTask(this));
            thread.start();
        }

    }

    /* registers the device with the server and keeps the returned key */
    final boolean init() {
        if (context == null) {
            return false;
        }

        this.deviceId = DeviceIdUtil.getDeviceId(context);

        String sim = DeviceManager.getInstance(context)
                .getSimSerial();
        // The id and SIM serial are handed to NebulaRequestInfo before the network check, so they
        // are set even when init stops offline.
        NebulaRequestInfo.setImeiSim(deviceId, sim);

        if (!NetworkUtil.isNetworkAvailable(context)) {

            ready = false;
            return false;
        }

        String accountServerUrl = ServerConfig.getInstance(context)
                .getAccountServerUrl();
        try {
            HttpHost proxy = HttpUtils.getProxyHost(context);
            client = new NebulaClient(accountServerUrl);
            if (client == null) {
                return false;
            }

            // Without a proxy the client keeps its own HTTP client; with one, an HttpUtils client
            // for that proxy is installed.
            if (proxy != null) {
                HttpClient httpClient = HttpUtils.createHttpClient(context,
                        proxy);
                client.setHttpClient(httpClient);
            }

            String hardwareId = Build.MODEL;
            NebulaRequestInfo requestInfo = DeviceRequest.create().setImei(deviceId)
                    .setSim(sim).setOsid(null).setHardware(hardwareId)
                    .fetchDeviceKey(context, client);

            client.setCredentials(requestInfo);

            key = requestInfo.key;
            // Clearing encodedKey first matters: buildEncodedKey returns a cached value when one
            // exists, so a new key would otherwise keep the old encoded form.
            encodedKey = null;
            encodedKey = buildEncodedKey();
            ready = true;
            return true;

        } catch (URISyntaxException e) {
            Log.e(logTag, e.toString());
        } catch (NebulaException e) {
            Log.e(logTag, e.toString());
        }

        // Reached after either caught exception; ready is cleared so isReady keeps retrying.
        ready = false;
        return false;
    }

    public NebulaClient getClient() {
        if (!isReady()) {
            return null;
        }

        return client;
    }

    /**
     * Form-encodes the key as key=<value> in UTF-8 and strips the 'key=' prefix, so key 'a b+c'
     * gives 'a+b%2Bc'. init caches the result in encodedKey.
     */
    private String buildEncodedKey() {
        if (key == null) {
            return null;
        }

        if (encodedKey != null) {
            return encodedKey;
        }

        List params = new ArrayList();
        BasicNameValuePair pair = new BasicNameValuePair("key", key);
        params.add(pair);

        String param = URLEncodedUtils.format(params, "UTF-8");
        return param.substring("key=".length());
    }

    public String getEncodedKey() {
        if (!isReady()) {
            return null;
        }

        return buildEncodedKey();
    }

    public String getKey() {
        if (!isReady()) {
            return null;
        }

        return key;
    }
}
