package com.daldato.sync.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.daldato.account.device.DeviceManager;
import com.daldato.dc2dm.ServiceCommands;
import com.daldato.dc2dm.ServiceLocator;
import com.daldato.sync.SyncOperationHandler;
import com.daldato.sync.response.PushResponse;

/**
 * The sync app's side of the dc2dm push connection. It asks DC2DMService to register or
 * unregister this package; its Receiver (declared in the manifest) hears the registration result
 * and the pushed messages and hands them to the attached handler: 10 online, 11 offline, 12 a
 * pushed message (obj: its PushResponse). A pushed newVersion starts its type's sync and a pushed
 * sendSms is sent, with or without a handler.
 */
public class PushManager {
    private static final String API_KEY = "com.daldato.sync";

    private static PushManager instance;

    private Context context;
    private volatile Handler handler;
    private volatile boolean connected;
    private volatile boolean unregisterPending;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public boolean isInitialized() {
        return context != null;
    }

    public void initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public void register(Context ctx) {
        unregisterPending = false;
        ServiceCommands.requestRegister(ctx, API_KEY, ctx.getPackageName(), null);
    }

    /**
     * A manual unregister: isUnregisterPending stays true until the next register.
     */
    public void unregister(Context ctx) {
        unregisterPending = true;
        ServiceCommands.requestUnregister(ctx, ctx.getPackageName());
        setConnected(false);
    }

    /**
     * Registers again (after an account change), but only when this package is registered and
     * not being unregistered by hand (logout unregisters, then drops the account).
     */
    public void refreshRegistration(Context ctx) {
        if (!unregisterPending && ServiceLocator.getInstance(ctx).canRegister(true)) {
            register(ctx);
        }
    }

    public boolean isUnregisterPending() {
        return unregisterPending;
    }

    public boolean isConnected() {
        return connected;
    }

    public void attachHandler(Handler handler) {
        this.handler = handler;
    }

    private void setConnected(boolean connected) {
        this.connected = connected;
        post(connected ? 10 : 11, null);
    }

    private void post(int what, Object obj) {
        Handler target = handler;
        if (target != null) {
            target.obtainMessage(what, obj).sendToTarget();
        }
    }

    /**
     * Hears com.daldato.dc2dm.intent.REGISTRATION (errorCode 0: registered) and
     * com.daldato.dc2dm.intent.RECEIVE (a pushed message in the extra data).
     */
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            PushManager manager = getInstance();
            if ("com.daldato.dc2dm.intent.REGISTRATION".equals(intent.getAction())) {
                manager.setConnected(intent.getIntExtra("errorCode", -1) == 0);
            } else {
                final PushResponse response = new PushResponse(intent.getStringExtra("data"));
                manager.post(12, response);
                if (response.newVersion != null && response.newVersion.type != -1) {
                    final SyncOperationHandler syncHandler = SyncOperationHandler.getInstance(
                            context.getApplicationContext(), null);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            syncHandler.startTypeSync(response.newVersion.type, null);
                        }
                    }).start();
                }
                if (response.sendSms != null && response.sendSms.addresses != null) {
                    for (String address : response.sendSms.addresses) {
                        DeviceManager.getInstance(context).sendText(address, null,
                                response.sendSms.body, null, null, response.sendSms.simId);
                    }
                }
            }
        }
    }
}
