/*
 * Runs one client connection to a push server: it picks a server address, opens a socket, attaches
 * a PacketReader and PacketWriter to it, and handles every incoming packet in onPacket. Setup is
 * driven by callers: connect, then login, which sends a RecoveryPacket with the session, then a
 * key exchange in which a random AES key is encrypted with the server's public key. A STL_NORMAL
 * or SESSION_NORMAL response installs that key on reader and writer and marks the connection
 * authorized. Packets that expect replies are queued in pendingPackets, removed when a response
 * with the same id arrives, and watched by a TimeoutChecker thread. Results reach one
 * ConnectionListener through the notify methods.
 */
package com.daldato.dc2dm.connection;

import com.daldato.dc2dm.PacketFilter;
import com.daldato.dc2dm.PacketHandler;
import com.daldato.dc2dm.PacketReader;
import com.daldato.dc2dm.PacketWriter;
import com.daldato.dc2dm.crypto.KeyUtils;
import com.daldato.dc2dm.crypto.PublicKeyCipher;
import com.daldato.dc2dm.packet.BundlePacket;
import com.daldato.dc2dm.packet.CheckMessagePacket;
import com.daldato.dc2dm.packet.CipherPacket;
import com.daldato.dc2dm.packet.DeviceInfoPacket;
import com.daldato.dc2dm.packet.HeartbeatPacket;
import com.daldato.dc2dm.packet.MessagePacket;
import com.daldato.dc2dm.packet.PackagePacket;
import com.daldato.dc2dm.packet.Packet;
import com.daldato.dc2dm.packet.RecoveryPacket;
import com.daldato.dc2dm.packet.RequestPubKeyPacket;
import com.daldato.dc2dm.packet.ResponseCode;
import com.daldato.dc2dm.packet.ResponsePacket;
import com.daldato.dc2dm.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.net.SocketFactory;

/**
 * Implementations of push service clients
 *
 */
public class PushConnection implements PacketFilter, PacketHandler {
    /**
     * Shared by all connections; it only numbers the names of the timeout-check threads.
     */
    private static AtomicInteger threadCounter = new AtomicInteger(0);

    private static final Logger logger = Logger.getLogger(PushConnection.class
            .getName() + "_LIB");

    /**
     * PacketEntry objects in the order their packets were written, so index 0 is the oldest one
     * awaiting a reply. The writer callback, onPacket, closeConnection and TimeoutChecker all use
     * it, always under its own monitor.
     */
    private List pendingPackets = new LinkedList();
    /**
     * TimeoutChecker waits on this while nothing is pending, and WriterCallback calls notifyAll on
     * it after each write.
     */
    Object waitLock = new Object();

    /**
     * Held for the whole of connect and closeConnection, so setup and teardown never interleave.
     */
    private Object stateLock = new Object();
    /**
     * closeConnection sets this before it takes stateLock, so a connect still inside connectSocket
     * sees it, closes the new socket and gives up.
     */
    private volatile boolean shutdown = false;

    private WriterListener writerListener = new WriterCallback(this);
    private ReaderListener readerListener = new ReaderCallback(this);

    private Socket socket;
    private InputStream input;
    private OutputStream output;

    private volatile boolean connected;
    private volatile boolean authorized;

    private String serverPubId;
    private PublicKey serverPublicKey;

    ConnectionConfig config;

    /**
     * Maps a message's msg_id to the id of the packet that carried it. processMessage fills it and
     * sendMessageResult takes each entry out once.
     */
    private Map pendingMessageIds;
    /**
     * Maps a register or package packet id to its package name, so that responses, which carry
     * only the id, can be reported per package.
     */
    Map packageNames;

    /**
     * The msg_ids of up to the last 2048 new messages; a repeat found here is acked again but not
     * delivered again.
     */
    private List recentMessageIds;

    private TimeoutChecker timeoutThread;

    private PacketReader packetReader;
    private PacketWriter packetWriter;
    private volatile ConnectionListener listener;

    /**
     * The current session; SESSION_NORMAL data is compared against it byte by byte.
     */
    private byte[] sessionBytes;
    /**
     * Stays true from the start of connect until resetInitializing, which may come much later
     * after authorization or an error. Its own monitor guards the check-and-set.
     */
    private AtomicBoolean initializing = new AtomicBoolean(false);
    /**
     * The AES session key. Null means a new key must be exchanged, and login then sets
     * reset_secret_key. It is only installed on reader and writer when the server confirms it.
     */
    private SecretKey secretKey;
    /**
     * The secondary index is used in connection mode 2, the primary one in mode 1; -1
     * means no server has been used yet.
     */
    private int secondaryServerIndex = -1;
    private int primaryServerIndex = -1;
    private boolean reconnecting = false;

    /**
     * Allows one silent retry after a cipher-related response; a second one becomes a server
     * error. connect clears it, and so does a successful STL_NORMAL.
     */
    private volatile boolean cipherErrored;

    /**
     * Tries the address after the one last used in the current mode first. If that fails, or
     * nothing was used yet, it scans every address once from a random start. The index that worked
     * is saved so that the next call moves past it.
     */
    private void connectSocket() throws IOException {
        ServerAddress[] addresses = config.getServers(config.getConnectionMode());

        int startIndex = primaryServerIndex;
        // Connection mode 2 selects the secondary server list's memory; any other mode reads the
        // primary one.
        if (config.getConnectionMode() == 2) {
            startIndex = secondaryServerIndex;
        }

        socket = null;

        SocketFactory socketFactory = config.getSocketFactory();
        int index = -1;
        ServerAddress currentServer = null;

        if (startIndex >= 0) {
            // 先尝试上次所用地址的下一个地址
            index = startIndex + 1;
            // Wraps around the list. For example, with 3 addresses and last index 2, the next try
            // is (2+1)%3 = 0.
            index %= addresses.length;
            startIndex = index;
            currentServer = addresses[index];
            try {
                socket = socketFactory.createSocket(currentServer.host,
                        currentServer.port);
                socket.setKeepAlive(true);
                socket.setSoTimeout(1000000000);
            } catch (Exception e) {
                // A failure here leaves socket null, which makes the random scan below run.
                e.printStackTrace();
            }
        }

        if (socket == null) {
            // 如果首选地址连接失败，或者上一次没有可用地址
            // 随机从可用的地址列表中选取
            index = (new Random(System.currentTimeMillis())).nextInt(addresses.length);
            for (int i = 0; i < addresses.length; i++) {
                currentServer = addresses[index];
                try {
                    socket = socketFactory.createSocket(currentServer.host,
                            currentServer.port);
                    socket.setKeepAlive(true);
                    socket.setSoTimeout(1000000000);
                    // Records the index that succeeded, so the next connect starts from the
                    // address after it.
                    startIndex = index;
                    break;
                } catch (Exception e) {
                    // A close requested during the scan stops further attempts; socket stays null
                    // and the IOException below follows.
                    if (shutdown) {
                        break;
                    }
                    // Steps cyclically, so each address is tried at most once. For example, a
                    // start of 1 with 3 addresses tries 1, 2 and then 0.
                    index = (index + 1) % addresses.length;
                }
            }
        }

        if (socket == null) {
            throw new IOException("Cannot init socket");
        }

        // Only connection mode 1 updates the primary index; every other mode updates the
        // secondary one.
        if (config.getConnectionMode() == 1) {
            primaryServerIndex = startIndex;
        } else {
            secondaryServerIndex = startIndex;
        }

        // Records the server that was actually connected.
        config.setCurrentServer(currentServer);
    }

    /**
     * Reader and writer are built once and reused by every later connect. Their error and write
     * events come back to this object through ReaderCallback and WriterCallback.
     */
    public PushConnection(ConnectionConfig config) {
        this.config = config;
        this.connected = false;
        this.authorized = false;
        pendingMessageIds = new ConcurrentHashMap();
        packageNames = new ConcurrentHashMap();
        recentMessageIds = new LinkedList();
        packetReader = new PacketReader(config);
        packetReader.setErrorListener(readerListener);
        packetWriter = new PacketWriter(config);
        packetWriter.setListener(writerListener);
    }

    /**
     * 触发连接
     */
    public void connect() {
        // error is handled after stateLock is released, so the listener's onNetworkError and
        // resetInitializing run outside the lock.
        boolean error = false;

        synchronized (stateLock) {
            shutdown = false;
            synchronized (initializing) {
                // A connect made while an earlier one has not finished login or the handshake only
                // logs a warning and returns.
                if (initializing.get()) {
                    logger.warning("Already in init");
                    return;
                }
                initializing.set(true);
            }
            notifyConnecting();
            try {
                connectSocket();
                // closeConnection may have run while the socket was opening, because it sets
                // shutdown before it waits for stateLock. The new socket is then closed and
                // initializing is cleared.
                if (shutdown) {
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (Exception e) {
                        }
                        socket = null;
                    }
                    resetInitializing();
                    return;
                }
                setInput(socket.getInputStream());
                setOutput(socket.getOutputStream());
                // Reader and writer get buffered wrappers of the socket streams; setInput and
                // setOutput keep the raw ones.
                packetReader.setInput(new BufferedInputStream(input));
                packetWriter.setOutput(new BufferedOutputStream(output));

                packetReader.start();
                packetWriter.start();
                packetReader.startReading();

                packetWriter.startWriting();
                // Puts the writer into handshake mode. endHandshake, called on STL_NORMAL or
                // SESSION_NORMAL, ends that mode.
                packetWriter.beginHandshake();

                // Registers this object as both filter and handler. accept always returns true, so
                // every packet reaches onPacket.
                packetReader.addListener(this, this);

                // The checker left over from a previous connection is stopped before a new one
                // watches the fresh queue.
                if (timeoutThread != null) {
                    timeoutThread.requestStop(true);
                    timeoutThread.interrupt();
                }
                timeoutThread = new TimeoutChecker(this);
                timeoutThread.setName("Packet timeout check thread #"
                        + threadCounter.incrementAndGet());
                timeoutThread.start();

                // connected becomes true only after every part has started; until then onPacket
                // drops packets.
                setConnected(true);
                notifyConnected();
            } catch (IOException ioe) {
                error = true;
                logger.severe("Failed to create socket");
                ioe.printStackTrace();
            }
            // Cleared after every connect attempt, including one that failed.
            cipherErrored = false;
        }
        shutdown = false;
        // On failure the listener receives onNetworkError, and initializing is cleared so that a
        // later connect can proceed.
        if (error) {
            notifyError("Failed to create socket");
            resetInitializing();
        }
    }

    public void login(byte[] sessionBytes) {
        // Requires connect to have succeeded. When the connection is already authorized, it only
        // logs.
        if (!isConnected()) {
            throw new IllegalStateException("Not connected to server");
        }
        if (isAuthorized()) {
            logger.severe("Already login");
        } else {
            this.sessionBytes = sessionBytes;
            // The writer carries the session from here on. Replies to the RecoveryPacket are
            // handled in onPacket, which may replace the session on SESSION_NORMAL.
            packetWriter.setSession(sessionBytes);
            RecoveryPacket packet = new RecoveryPacket();
            // Asks the server for a key reset only when no AES key is left from an earlier
            // handshake. closeConnection(false) keeps that key.
            packet.reset_secret_key = secretKey == null;
            packetWriter.send(packet);
        }
    }

    /**
     * Exchange keys or use cached keys to generate a session key.
     */
    public void startHandshake() {
        // Calls exchangeKeys, which sends a session key right away when the server key is cached
        // and otherwise requests the key first.
        exchangeKeys();
    }

    public void disconnect() {
        // Passes false, so cached server and session keys survive for the next connect.
        closeConnection(false);
    }

    public void closeConnection(boolean disconnect) {
        // The shutdown flag makes a second close only a warning. connect clears it again.
        if (shutdown) {
            logger.warning("Conectiong is not connected, not need to shutdown");
        } else {
            shutdown = true;
            synchronized (stateLock) {
                if (packetReader != null) {
                    packetReader.removeListener(this);
                    packetReader.close();
                }
                if (packetWriter != null) {
                    packetWriter.close();
                }
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    socket = null;
                }
                if (timeoutThread != null) {
                    timeoutThread.requestStop(true);
                    timeoutThread.interrupt();
                    timeoutThread = null;
                }
                // Pending packets and message ids from the closed socket are dropped, so they can
                // neither time out nor be answered later.
                synchronized (pendingPackets) {
                    pendingPackets.clear();
                }
                pendingMessageIds.clear();
                setConnected(false);
                setAuthorized(false);

                // Only closeConnection(true) drops the server key and AES key, which forces a full
                // key exchange on the next login.
                if (disconnect) {
                    serverPublicKey = null;
                    serverPubId = null;
                    secretKey = null;
                }

                // Clears initializing and fires onInitFinished if setup was still in progress,
                // then reports the disconnect.
                resetInitializing();
                notifyDisconnected();
            }
        }
    }

    public void sendPackage(PackagePacket packet) {
        sendPackage(packet, false);
    }

    public void sendPackage(PackagePacket packet, boolean urgent) {
        if (packet == null) {
            throw new NullPointerException("Packet is null");
        }
        // The name is stored before sending, so a fast response keyed by this id can already be
        // mapped back to its package.
        packageNames.put(packet.id, packet.pkg_name);
        packetWriter.send(packet, urgent);
    }

    public void sendCheckMessage() {
        CheckMessagePacket packet = new CheckMessagePacket();
        packetWriter.send(packet);
    }

    public void sendDeviceInfo(DeviceInfoPacket packet) {
        packetWriter.send(packet);
    }

    public void flush() {
        packetWriter.flush();
    }

    String pendingHeartbeatId;

    public void sendMessageResult(String msgId, String msg, int result) {
        // remove makes each result a one-time answer. An unknown msgId, or one already answered,
        // sends nothing.
        String packetId = (String) pendingMessageIds.remove(msgId);
        if (packetId != null) {
            ResponsePacket response = new ResponsePacket();
            response.id = packetId;
            // Result 0 maps to MSG_NORMAL. Result 5 maps to MSG_APK_NOT_FOUND with msg as data.
            // Any other value throws.
            switch (result) {
            case 0:
                response.code = ResponseCode.MSG_NORMAL;
                break;
            case 5:
                response.data = msg;
                response.code = ResponseCode.MSG_APK_NOT_FOUND;
                break;
            default:
                throw new IllegalStateException("Unrecognized result code:"
                        + result);
            }
            packetWriter.send(response);
        }
    }

    public void sendAck(String id) {
        ResponsePacket response = new ResponsePacket();
        response.id = id;
        response.code = ResponseCode.MSG_NORMAL;
        // Sent with the urgent flag. processMessage uses it to answer repeated messages without
        // notifying again.
        packetWriter.send(response, true);
    }

    private void exchangeKeys() {
        // With the server key cached, the key request round trip is skipped. Otherwise the
        // server's PUB_KEY_NORMAL reply leads to sendSessionKey in onPacket.
        if (serverPublicKey != null && serverPubId != null) {
            sendSessionKey(serverPubId, serverPublicKey);
        } else {
            RequestPubKeyPacket packet = new RequestPubKeyPacket();
            packetWriter.send(packet);
        }
    }

    void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    protected void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    public boolean isInitializing() {
        return this.initializing.get();
    }

    final void resetInitializing() {
        // Fires onInitFinished only on the change from true to false, so the several error paths
        // that call it produce one notification.
        synchronized (initializing) {
            if (initializing.get()) {
                initializing.set(false);
                notifyInitFinished();
            }
        }
    }

    private void sendSessionKey(String pubId, PublicKey key) {
        // 初始化AES密码
        byte[] aesKey = KeyUtils.randomBytes(16);
        secretKey = new SecretKeySpec(aesKey, "AES");

        // 编码session key
        try {
            byte[] encaseKey = PublicKeyCipher.getInstance().encrypt(secretKey.getEncoded(), key);
            // The encrypted key travels as Base64 text, with flag 2 passed to the encoder.
            String encodedKey = Base64.encodeToString(encaseKey, 2);
            CipherPacket packet = new CipherPacket();
            packet.pub_id = pubId;
            packet.secure_key = encodedKey;
            packetWriter.send(packet);
        } catch (InvalidKeyException e1) {
        } catch (IllegalBlockSizeException e) {
        } catch (BadPaddingException e) {
        }
    }

    public void setOutput(OutputStream output) {
        this.output = output;
    }

    public void setInput(InputStream input) {
        this.input = input;
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * Every notify method reads the volatile listener once and does nothing when no listener is
     * set.
     */
    protected void notifyError(String msg) {
        if (listener != null) {
            listener.onNetworkError(this, msg);
        }
    }

    protected void notifyInternalError(String msg) {
        if (listener != null) {
            listener.onInternalError(this, msg);
        }
    }

    protected void notifyServerError(String msg) {
        if (listener != null) {
            listener.onServerError(this, msg);
        }
    }

    protected void notifyRegistered(String pkgName) {
        if (listener != null) {
            listener.onRegistered(this, pkgName);
        }
    }

    protected void notifyRegisterFailed(String pkgName, int status) {
        if (listener != null) {
            listener.onRegisterFailed(this, pkgName, status);
        }
    }

    /**
     * Called after the first cipher failure in onPacket and delivered as onCipherError.
     */
    protected void notifyRetry() {
        if (listener != null) {
            listener.onCipherError(this);
        }
    }

    protected void notifyConnected() {
        if (listener != null) {
            listener.onConnected(this);
        }
    }

    protected void notifySessionChanged(byte[] sessionBytes) {
        if (listener != null) {
            listener.onSessionChanged(this, sessionBytes);
        }
    }

    protected void notifyKeyReceived(PublicKey pubKey, String pubId) {
        if (listener != null) {
            listener.onServerKeyChanged(this, pubKey, pubId);
        }
    }

    protected void notifyAuthorized() {
        if (listener != null) {
            listener.onAuthorized(this);
        }
    }

    protected void notifyReplyTimeout(Packet packet) {
        if (listener != null) {
            listener.onReplyTimeout(this, packet);
        }
    }

    protected void notifyMessage(String id, String pkgName, String msg) {
        if (listener != null) {
            listener.onMessage(this, id, pkgName, msg);
        }
    }

    protected void notifyKeepAliveSent() {
        if (listener != null) {
            listener.onKeepAliveSent(this);
        }
    }

    protected void notifyUnregistered(String pkgName) {
        if (listener != null) {
            listener.onUnregistered(this, pkgName);
        }
    }

    protected void notifyUnregisterFailed(String pkgName) {
        if (listener != null) {
            listener.onUnregisterFailed(this, pkgName);
        }
    }

    protected void notifyDeviceChecked() {
        if (listener != null) {
            listener.onDeviceChecked(this);
        }
    }

    protected void notifyDisconnected() {
        if (listener != null) {
            listener.onDisconnected(this);
        }
    }

    protected void notifyConnecting() {
        if (listener != null) {
            listener.onConnecting(this);
        }
    }

    protected void notifyInitFinished() {
        if (listener != null) {
            listener.onInitFinished(this);
        }
    }

    @Override
    public boolean accept(Packet packet) {
        return true;
    }

    @Override
    public void onPacket(Packet packet) {
        // Packets that arrive after closeConnection, or after a reader or writer error has cleared
        // connected, are dropped.
        if (!isConnected()) {
            logger.warning("Connection has been closed");
            return;
        }

        if (packet instanceof ResponsePacket) {
            // Any response, whatever its code, clears the pending entry with its id, so
            // TimeoutChecker stops watching that packet.
            removePending(packet.id);

            ResponsePacket response = (ResponsePacket) packet;
            switch (response.code) {
            case ResponseCode.HEARTBEAT_NORMAL:
                // A keep-alive is queued under a locally made HeartbeatPacket id that the server
                // never sees, so it is cleared through pendingHeartbeatId.
                if (pendingHeartbeatId != null) {
                    removePending(pendingHeartbeatId);
                    pendingHeartbeatId = null;
                }
                break;
            case ResponseCode.REG_INVALID_API_KEY:
                // get keeps the mapping here; REG_INVALID_PKG_NAME below removes it. The statuses
                // passed on are 1 and 2 respectively.
                String pkgName = (String) packageNames.get(packet.id);
                if (pkgName != null) {
                    notifyRegisterFailed(pkgName, 1);
                }
                break;
            case ResponseCode.REG_INVALID_PKG_NAME:
                pkgName = (String) packageNames.remove(packet.id);
                if (pkgName != null) {
                    notifyRegisterFailed(pkgName, 2);
                }
                break;
            case ResponseCode.REG_NORMAL:
                pkgName = (String) packageNames.get(packet.id);
                if (pkgName != null) {
                    notifyRegistered(pkgName);
                }
                break;
            case ResponseCode.STL_NORMAL:
                if (secretKey == null) {
                    notifyServerError("STL_NORMAL packet received, but no random key generated before");
                } else {
                    // Only the first confirmation installs the key on both sides and ends the
                    // handshake. A repeated STL_NORMAL just clears initializing.
                    if (!isAuthorized()) {
                        packetReader.setKey(secretKey);
                        packetWriter.setKey(secretKey);
                        packetWriter.endHandshake();
                        packetReader.stopReading();
                        setAuthorized(true);
                        packetWriter.setAuthorized(true);
                        cipherErrored = false;
                        notifyAuthorized();
                    }
                }
                resetInitializing();
                break;
            case ResponseCode.STL_INVALID_PUB_ID:
            case ResponseCode.STL_INVALID_SECURE_KEY:
            case ResponseCode.STL_CIPHER_ERROR:
                // Keys are dropped and the listener is told they are now null. The first failure
                // only triggers notifyRetry. A second failure, before cipherErrored is cleared, is
                // reported to the writer and ends initialization.
                secretKey = null;
                serverPubId = null;
                serverPublicKey = null;
                notifyKeyReceived(serverPublicKey, serverPubId);
                if (!cipherErrored) {
                    // 第一次出错,删除密钥,重新来一次
                    cipherErrored = true;
                    notifyRetry();
                } else {
                    packetWriter.reportError(196612);
                    notifyServerError("Cipher error, code:" + response.code);
                    resetInitializing();
                }
                break;
            case ResponseCode.PUB_KEY_NORMAL:
                String data = response.data;
                if (data == null) {
                    notifyServerError("No data in PUB_KEY_NORMAL packet");
                    resetInitializing();
                } else {
                    // data must hold exactly two comma-separated parts, a key id and a Base64 key.
                    // For example, "a,b,c" splits into 3 parts and is rejected.
                    String[] split = data.split(",");
                    if (split.length != 2) {
                        notifyServerError("Invalid PUB_KEY_NORMAL packet received");
                        resetInitializing();
                        break;
                    }
                    String keyId = split[0];

                    byte[] wrappedKey = Base64.decode(split[1], 2);
                    PublicKey publicKey = null;
                    try {
                        publicKey = KeyUtils.toPublicKey(wrappedKey);
                    } catch (InvalidKeySpecException e) {
                    }
                    if (publicKey == null) {
                        notifyServerError("Cannot unwrap server's pub key");
                        resetInitializing();
                    } else {
                        // The key is cached here, so later exchangeKeys calls skip the request
                        // until closeConnection(true) or a cipher error clears it.
                        this.serverPubId = keyId;
                        this.serverPublicKey = publicKey;
                        notifyKeyReceived(publicKey, keyId);
                        sendSessionKey(keyId, publicKey);
                    }
                }
                break;
            case ResponseCode.SESSION_NORMAL:
                data = response.data;

                if (data == null || data.length() == 0) {
                    notifyServerError("No session id contained in SESSION_NORMAL packet");
                    resetInitializing();
                } else {
                    // For example, after login with session "A", a reply of "B" drops all keys,
                    // adopts "B" and reports it. secretKey is then null, so the branch below calls
                    // exchangeKeys.
                    byte[] newSessionId = data.getBytes();
                    if (!Arrays.equals(newSessionId, sessionBytes)) {
                        // 旧的SESSION不对,使用服务器发过来的新的SESSION ID重试
                        secretKey = null;
                        serverPubId = null;
                        serverPublicKey = null;
                        sessionBytes = newSessionId;
                        packetWriter.setSession(sessionBytes);
                        notifySessionChanged(newSessionId);
                    }

                    // With the same session and a kept key, authorization completes without a new
                    // key exchange.
                    if (secretKey != null) {
                        if (!isAuthorized()) {
                            packetReader.setKey(secretKey);
                            packetWriter.setKey(secretKey);
                            packetWriter.endHandshake();
                            packetReader.stopReading();
                            setAuthorized(true);
                            packetWriter.setAuthorized(true);
                        } else {
                            logger.warning("Client has been authorized");
                        }
                        // Fires even when the connection was already authorized.
                        notifyAuthorized();
                        resetInitializing();
                    } else {
                        exchangeKeys();
                    }
                }
                break;
            case ResponseCode.UNREG_SUCCESS:
                // The response id itself is passed as the package name; packageNames is not
                // consulted.
                notifyUnregistered(response.id);
                break;
            case ResponseCode.UNREG_FAILED:
                notifyUnregisterFailed(response.id);
                // 同时清除待确认的心跳包
                if (pendingHeartbeatId != null) {
                    removePending(pendingHeartbeatId);
                    pendingHeartbeatId = null;
                }
                break;
            case ResponseCode.DEVICE_CHECKED:
                notifyDeviceChecked();
                break;
            }
        } else if (packet instanceof MessagePacket) {
            processMessage(packet);
        } else if (packet instanceof BundlePacket) {
            // The bundle's own id clears its pending entry. Only MessagePacket items inside it
            // reach the listener, since processMessage ignores other types.
            BundlePacket bundle = (BundlePacket) packet;
            removePending(bundle.id);
            List subPackets = bundle.packets;
            if (subPackets != null) {
                Iterator iter = subPackets.iterator();
                while (iter.hasNext()) {
                    Packet subPacket = (Packet) iter.next();
                    processMessage(subPacket);
                }
            }
            // The server marks a partial bundle with more, and the rest is requested with another
            // check-message packet.
            if (bundle.more) {
                // 查询余下内容
                sendCheckMessage();
            }
        } else if (packet instanceof HeartbeatPacket) {
            ResponsePacket response = new ResponsePacket();
            response.code = ResponseCode.HEARTBEAT_NORMAL;
            response.id = packet.id;
            // A server heartbeat is echoed with its own id, and only once the connection is
            // authorized.
            if (isAuthorized()) {
                packetWriter.send(response);
            }
        }
    }

    /*
     * 解析Packet并通知用户
     */
    private void processMessage(Packet packet) {
        if (packet instanceof MessagePacket) {
            // Messages before authorization are refused and reported, and no ack is sent.
            if (!isAuthorized()) {
                logger.warning("Engine not authorized, message packet received, ignore it.");
                notifyServerError("Message received, but connection not authorized");
                return;
            }

            MessagePacket messagePacket = (MessagePacket) packet;

            // A repeat delivery is acked again but not passed to the listener a second time.
            if (recentMessageIds.contains(messagePacket.msg_id)) {
                sendAck(messagePacket.id);
            } else {
                // Saves the carrying packet's id, which sendMessageResult later needs for its
                // response.
                pendingMessageIds.put(messagePacket.msg_id, messagePacket.id);

                // The window is capped at 2048 ids: at the cap the oldest is removed before the
                // new id goes in, so the size stays at 2048.
                while (recentMessageIds.size() >= 2048) {
                    recentMessageIds.remove(0);
                }
                recentMessageIds.add(messagePacket.msg_id);

                notifyMessage(messagePacket.msg_id, messagePacket.pkg_name,
                        messagePacket.data);
            }
        }
    }

    void queuePacket(Packet packet, long sendTime) {
        PacketEntry pe = new PacketEntry();
        pe.packet = packet;
        // The time comes from the caller; WriterCallback passes the moment the packet was written.
        pe.receivedTime = sendTime;
        synchronized (pendingPackets) {
            pendingPackets.add(pe);
        }
    }

    final PacketEntry peekPending() {
        synchronized (pendingPackets) {
            PacketEntry re = null;
            if (pendingPackets.size() > 0) {
                // Returns the head, the oldest entry, or null when nothing is pending.
                re = (PacketEntry) pendingPackets.get(0);
            }
            return re;
        }
    }

    private PacketEntry removePending(String id) {
        synchronized (pendingPackets) {
            Iterator iter = pendingPackets.iterator();
            PacketEntry re = null;
            while (iter.hasNext()) {
                re = (PacketEntry) iter.next();
                // Removes only the first entry with this id. Callers here ignore the returned
                // entry.
                if (re.packet.id.equals(id)) {
                    iter.remove();
                    break;
                }
            }
            return re;
        }
    }

    void reportTimeout(Packet packet) {
        // Called by TimeoutChecker with the head packet that waited too long.
        notifyReplyTimeout(packet);
    }

}
