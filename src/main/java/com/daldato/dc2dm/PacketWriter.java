package com.daldato.dc2dm;

import com.daldato.dc2dm.connection.ConnectionConfig;
import com.daldato.dc2dm.connection.WriterListener;
import com.daldato.dc2dm.crypto.AesCodec;
import com.daldato.dc2dm.packet.Packet;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.Iterator;
import java.util.LinkedList;

import javax.crypto.SecretKey;

/**
 * Writes packets to the push server, one frame each: [0x01][encrypted 0/1][payload length,
 * 4 bytes big-endian][session length, 1 byte][session bytes][payload]. Once authorized the frame
 * is marked encrypted and its JSON payload is AES-encrypted. During the handshake only packets
 * with use_ssl false leave; the others wait for endHandshake. After an idle interval the
 * HeartbeatTask sends a keep-alive, an empty frame.
 */
public class PacketWriter {
    private final ConnectionConfig config;
    /**
     * Packets waiting to be written. Guarded by this object's monitor.
     */
    private final LinkedList queue = new LinkedList();
    /**
     * Serializes frame writes and flushes, so the bytes of a keep-alive and a queued frame never
     * interleave.
     */
    private final Object outputLock = new Object();

    private WriterListener listener;
    private OutputStream output;
    private Thread heartbeatThread;
    private volatile SecretKey key;
    private volatile byte[] session;
    private volatile boolean handshaking;
    private volatile boolean authorized;

    /**
     * True until start and again after close. close returns at once while it is set, so a second
     * close reports nothing.
     */
    volatile boolean closed = true;
    /** The writer thread of the current connection; a thread that is no longer it stops. */
    volatile Thread activeThread;
    /**
     * Time of the last frame written, in ms. start resets it.
     */
    volatile long lastActivityTime;

    public PacketWriter(ConnectionConfig config) {
        this.config = config;
    }

    public void setListener(WriterListener listener) {
        this.listener = listener;
    }

    public void setOutput(OutputStream output) {
        this.output = output;
    }

    /**
     * Prepares the writer and heartbeat threads for a new connection, which starts unauthorized.
     */
    public synchronized void start() {
        closed = false;
        handshaking = false;
        authorized = false;
        queue.clear();
        lastActivityTime = System.currentTimeMillis();
        // Each start makes a new writer thread. An older thread no longer matches activeThread, so
        // next() ends it.
        activeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                writeLoop();
            }
        }, "DC2DM PacketWriter Thread");
        activeThread.setDaemon(true);
        HeartbeatTask task = new HeartbeatTask(this, config.getKeepAliveInterval());
        task.setOwnerThread(activeThread);
        heartbeatThread = new Thread(task, "DC2DM Heartbeat Thread");
        heartbeatThread.setDaemon(true);
    }

    /**
     * Call after start. A Thread can be started only once, so every connection needs a fresh start
     * first.
     */
    public void startWriting() {
        activeThread.start();
        heartbeatThread.start();
    }

    public synchronized void beginHandshake() {
        handshaking = true;
    }

    /**
     * The handshake is over: the packets held back leave now, and every frame is encrypted.
     */
    public synchronized void endHandshake() {
        handshaking = false;
        // From now on every frame is marked encrypted and non-empty payloads use key, so setKey
        // must come before this.
        authorized = true;
        notifyAll();
    }

    public void send(Packet packet) {
        send(packet, false);
    }

    public synchronized void send(Packet packet, boolean urgent) {
        if (urgent) {
            // Urgent packets go to the front, so several urgent ones leave newest first.
            queue.addFirst(packet);
        } else {
            queue.addLast(packet);
        }
        // Wakes next(), which may be waiting for a packet that is allowed to leave.
        notifyAll();
    }

    public void setSession(byte[] session) {
        this.session = session;
    }

    public void flush() {
        synchronized (outputLock) {
            try {
                output.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void setKey(SecretKey key) {
        this.key = key;
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    public void reportError(int errorCode) {
        listener.onWriteError(null, errorCode);
    }

    /**
     * Stops the threads and closes the stream; packets still queued are reported as unsent.
     */
    public void close() {
        Object[] unsent;
        synchronized (this) {
            if (closed) {
                return;
            }
            // With closed set and activeThread cleared under the lock, next() returns null and
            // writeLoop ends.
            closed = true;
            activeThread = null;
            unsent = queue.toArray();
            queue.clear();
            notifyAll();
        }
        heartbeatThread.interrupt();
        try {
            // Closing the stream makes a write in progress fail. deliver stays silent about that
            // failure because closed is already set.
            output.close();
        } catch (IOException e) {
        }
        for (int i = 0; i < unsent.length; i++) {
            // Every packet still queued is reported with 65537, the writer-closed code.
            listener.onPacketDropped((Packet) unsent[i], 65537);
        }
    }

    /**
     * Writes at once, bypassing the queue and the handshake hold. A null packet gives the empty
     * keep-alive frame.
     */
    void sendKeepAlive(Packet packet) {
        deliver(packet);
    }

    /**
     * The first queued packet that may leave now, waiting for one; null once this thread stops.
     */
    private synchronized Packet next() throws InterruptedException {
        while (!closed && activeThread == Thread.currentThread()) {
            for (Iterator it = queue.iterator(); it.hasNext(); ) {
                Packet packet = (Packet) it.next();
                // During the handshake only packets with use_ssl false may leave. The others keep
                // their queue order until endHandshake.
                if (!handshaking || !packet.use_ssl) {
                    it.remove();
                    return packet;
                }
            }
            // Woken by send, endHandshake and close.
            wait();
        }
        return null;
    }

    private void writeLoop() {
        try {
            Packet packet;
            // Stops at the first failed write. Packets still queued then stay until close reports
            // them.
            while ((packet = next()) != null && deliver(packet)) {
            }
        } catch (InterruptedException e) {
        }
    }

    /**
     * Writes the packet and tells the listener how it went; false when writing failed.
     */
    private boolean deliver(Packet packet) {
        try {
            write(packet);
            listener.onPacketWritten(packet);
            return true;
        } catch (IOException e) {
            // An IO error after close comes from closing the stream and is not reported.
            if (!closed) {
                listener.onWriteError(packet, 131073);
            }
        } catch (GeneralSecurityException e) {
            listener.onWriteError(packet, 196609);
        }
        return false;
    }

    /**
     * Writes one frame; a null packet gives the empty keep-alive frame.
     */
    private void write(Packet packet) throws IOException, GeneralSecurityException {
        byte[] payload = packet == null ? new byte[0] : packet.toJson().getBytes("UTF-8");
        // Read once, so the flag byte and the payload agree even if authorized changes during the
        // write.
        boolean encrypted = authorized;
        // An empty payload, such as a keep-alive, is sent unencrypted even when the frame is
        // marked encrypted.
        if (encrypted && payload.length > 0) {
            payload = AesCodec.getInstance().encrypt(payload, key);
        }
        // With no session yet, the length byte is 0 and no id bytes follow.
        byte[] id = session == null ? new byte[0] : session;
        synchronized (outputLock) {
            DataOutputStream out = new DataOutputStream(output);
            out.writeByte(1);
            out.writeByte(encrypted ? 1 : 0);
            out.writeInt(payload.length);
            out.writeByte(id.length);
            out.write(id);
            out.write(payload);
            out.flush();
        }
        lastActivityTime = System.currentTimeMillis();
    }
}
