package com.daldato.dc2dm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.daldato.dc2dm.connection.ConnectionConfig;
import com.daldato.dc2dm.connection.ConnectionListener;
import com.daldato.dc2dm.connection.PushConnection;
import com.daldato.dc2dm.packet.Packet;
import com.daldato.dc2dm.packet.PackagePacket;
import com.daldato.dc2dm.packet.RegisterPacket;
import com.daldato.dc2dm.packet.UnregisterPacket;
import com.daldato.dc2dm.registration.Registration;
import com.daldato.dc2dm.util.MapDigest;

import java.security.PublicKey;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Owns the push connection and carries out the ServiceCommands actions on a worker thread:
 * SHUTDOWN, CONNECT, PERFORM_REGISTER and PERFORM_UNREGISTER. Packets wait until the connection
 * is authorized, connecting first when needed. Registration results go back to the package as
 * the REGISTRATION broadcast; pushed messages as the RECEIVE broadcast (extras msgId, data).
 */
public class DC2DMService extends Service implements ConnectionListener {
    private PushConnection connection;
    private ExecutorService worker;
    /**
     * Saved from onSessionChanged and offered on the next login. It is null until the first
     * session.
     */
    private byte[] session;
    /**
     * Packets wait here until the connection is authorized. Its monitor is shared by send and
     * onAuthorized, so queuing and flushing never interleave.
     */
    private final LinkedList waiting = new LinkedList();
    /** Registrations sent, by package, until the server answers. */
    private final Map registering = new ConcurrentHashMap();
    /** Packages being unregistered, by packet id. */
    private final Map unregistering = new ConcurrentHashMap();

    @Override
    public void onCreate() {
        super.onCreate();
        connection = new PushConnection(new ConnectionConfig(this));
        connection.setListener(this);
        // One thread, so commands run one at a time in arrival order.
        worker = Executors.newSingleThreadExecutor();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // After a START_STICKY restart the intent can be null, and then nothing is done.
        if (intent != null) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    perform(intent);
                }
            });
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        connection.closeConnection(true);
        worker.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void perform(Intent intent) {
        String action = intent.getAction();
        String pkgName = intent.getStringExtra("pkgName");
        if ("com.daldato.dc2dm.action.SHUTDOWN".equals(action)) {
            connection.closeConnection(false);
        } else if ("com.daldato.dc2dm.action.CONNECT".equals(action)) {
            connect();
        } else if ("com.daldato.dc2dm.action.PERFORM_REGISTER".equals(action)) {
            RegisterPacket packet = new RegisterPacket();
            packet.api_key = intent.getStringExtra("apiKey");
            packet.pkg_name = pkgName;
            Bundle bundle = intent.getBundleExtra("bundle");
            if (bundle != null) {
                // Bundle values are stored as strings. A null value becomes "null".
                packet.extra = new HashMap();
                for (String key : bundle.keySet()) {
                    packet.extra.put(key, String.valueOf(bundle.get(key)));
                }
            }
            Registration registration = new Registration();
            registration.apiKey = packet.api_key;
            registration.pkgName = pkgName;
            registration.extra = MapDigest.digest(packet.extra);
            // Keyed by package, so a second registration of the same package before the answer
            // replaces the first.
            registering.put(pkgName, registration);
            send(packet);
        } else if ("com.daldato.dc2dm.action.PERFORM_UNREGISTER".equals(action)) {
            UnregisterPacket packet = new UnregisterPacket();
            packet.pkg_name = pkgName;
            // Keyed by packet id, because the unregister answer carries the id, not the package.
            unregistering.put(packet.id, pkgName);
            send(packet);
        }
    }

    private void send(PackagePacket packet) {
        synchronized (waiting) {
            if (connection.isAuthorized()) {
                connection.sendPackage(packet);
                return;
            }
            waiting.add(packet);
        }
        // Called outside the lock. Queued packets are sent from onAuthorized once the connection
        // logs in.
        connect();
    }

    private void connect() {
        if (!connection.isConnected()) {
            connection.connect();
        }
    }

    @Override
    public void onConnected(PushConnection c) {
        c.login(session);
    }

    @Override
    public void onSessionChanged(PushConnection c, byte[] session) {
        this.session = session;
    }

    @Override
    public void onCipherError(PushConnection c) {
        c.startHandshake();
    }

    @Override
    public void onAuthorized(PushConnection c) {
        synchronized (waiting) {
            while (!waiting.isEmpty()) {
                c.sendPackage((PackagePacket) waiting.removeFirst());
            }
        }
    }

    @Override
    public void onRegistered(PushConnection c, String pkgName) {
        Registration registration = (Registration) registering.remove(pkgName);
        if (registration != null) {
            registration.time = System.currentTimeMillis();
            RegistrationStore.getInstance(this).add(registration);
        }
        // Success is broadcast even when no registration was waiting for this package.
        ServiceCommands.sendRegistrationBroadcast(this, pkgName, 0);
    }

    @Override
    public void onRegisterFailed(PushConnection c, String pkgName, int status) {
        registering.remove(pkgName);
        ServiceCommands.sendRegistrationBroadcast(this, pkgName, status);
    }

    @Override
    public void onUnregistered(PushConnection c, String id) {
        String pkgName = (String) unregistering.remove(id);
        if (pkgName != null) {
            RegistrationStore.getInstance(this).remove(pkgName);
        }
    }

    @Override
    public void onUnregisterFailed(PushConnection c, String id) {
        unregistering.remove(id);
    }

    @Override
    public void onMessage(PushConnection c, String msgId, String pkgName, String data) {
        Intent intent = new Intent("com.daldato.dc2dm.intent.RECEIVE");
        intent.putExtra("msgId", msgId);
        intent.putExtra("data", data);
        // setPackage limits delivery to that package. The permission further limits it to
        // receivers holding pkgName + ".permission.REGISTER".
        intent.setPackage(pkgName);
        sendBroadcast(intent, pkgName + ".permission.REGISTER");
        // Acknowledged as soon as the broadcast is sent, not after the app has handled it.
        c.sendMessageResult(msgId, null, 0);
    }

    @Override
    public void onNetworkError(PushConnection c, String msg) {
        // No reconnect happens here. The next CONNECT or sent packet opens a new connection.
        c.closeConnection(false);
    }

    @Override
    public void onInternalError(PushConnection c, String msg) {
        c.closeConnection(false);
    }

    @Override
    public void onServerError(PushConnection c, String msg) {
        c.closeConnection(false);
    }

    @Override
    public void onReplyTimeout(PushConnection c, Packet packet) {
        c.closeConnection(false);
    }

    @Override
    public void onServerKeyChanged(PushConnection c, PublicKey key, String keyId) {
    }

    @Override
    public void onKeepAliveSent(PushConnection c) {
    }

    @Override
    public void onDeviceChecked(PushConnection c) {
    }

    @Override
    public void onDisconnected(PushConnection c) {
    }

    @Override
    public void onConnecting(PushConnection c) {
    }

    @Override
    public void onInitFinished(PushConnection c) {
    }
}
