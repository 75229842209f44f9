/*
 * Keeps one shared NebulaManager per process that wraps a NebulaDeviceManager and the client it
 * provides. It uses that client to verify a user session for the device. Because device
 * registration runs in the background, the client may still be null right after construction, and
 * checkClient fetches it again while it is missing.
 */
package com.daldato.sync.net;

import android.content.Context;
import android.os.Handler;

import com.prilelor.client.api.NebulaClient;
import com.prilelor.client.api.NebulaException;
import com.a.a.a.a.UserRequest;

public class NebulaManager {
    private Context context;
    private Handler handler;
    private NebulaDeviceManager device;
    private NebulaClient client;

    public static int STATE_UNKNOWN = -1;
    public static int STATE_IDLE = 0;
    public static int STATE_READY = 1;
    public static int STATE_BUSY = 2;
    public static int STATE_ERROR = 3;

    private int state = STATE_IDLE;
    private String label = null;

    private boolean pending = false;

    private static NebulaManager instance = null;

    public NebulaManager(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;

        device = new NebulaDeviceManager(context);
        client = device.getClient();

        // state is assigned only here, so once it is STATE_UNKNOWN every checkClient call asks the
        // device for the client again.
        if (client == null) {
            state = STATE_UNKNOWN;
        }
    }

    synchronized public static NebulaManager getInstance(Context context) {
        return getInstance(context, null);
    }

    synchronized public static NebulaManager getInstance(Context context, Handler handler) {
        if (instance == null) {
            instance = new NebulaManager(context, handler);
        }

        // Later callers that pass a different non-null context or handler replace the stored one,
        // and null leaves the current value.
        if (context != null && instance.context != context) {
            instance.context = context;
        }

        if (handler != null && instance.handler != handler) {
            instance.handler = handler;
        }
        return instance;
    }

    public boolean isConnected() {
        return checkClient();
    }

    public final NebulaClient getClient() {
        return client;
    }

    public void refreshClient() {
        client = device.getClient();
    }

    public void initDevice() {
        device.isReady();
    }

    private boolean checkClient() {
        if (state == STATE_UNKNOWN || client == null) {
            client = device.getClient();
        }

        return client != null;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDeviceId() {
        // Returns the URL-encoded device key, or null while the device is not ready.
        return device.getEncodedKey();
    }

    public String getKey() {
        return device.getKey();
    }

    public final boolean registerDevice(String name, String sessionKey) {
        try {
            UserRequest req = UserRequest.verifySession().setName(name).setSessionKey(sessionKey);
            req.execute(client);
        } catch (NebulaException e) {
            int retCode = e.getErrorCode();
            // Only error code 561 yields false; success and every other NebulaException give true.
            if (retCode == 561){
                return false;
            }
        }
        return true;
    }

}
