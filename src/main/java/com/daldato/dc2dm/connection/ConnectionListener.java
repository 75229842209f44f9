package com.daldato.dc2dm.connection;

import com.daldato.dc2dm.packet.Packet;

import java.security.PublicKey;

/**
 * What a PushConnection reports. The method names do not tell the event; each comment does.
 */
public interface ConnectionListener {
    /** Network error. */
    public void sendText(PushConnection c, String msg);

    /** Internal error. */
    public void sendAck(PushConnection c, String msg);

    /** Server or protocol error. */
    public void sendLogout(PushConnection c, String msg);

    /** The package is registered (response code 3). */
    public void sendNotice(PushConnection c, String pkgName);

    /** Registration failed: 1 bad api key, 2 bad package, 3 server error, 4 unsent, 6 internal. */
    public void sendTextWithCode(PushConnection c, String pkgName, int status);

    /** First cipher error: the handshake should be tried again. */
    public void ping(PushConnection c);

    /** Socket up: time to log in. */
    public void open(PushConnection c);

    /** The server gave a new session id. */
    public void sendBytes(PushConnection c, byte[] session);

    /** The server's public key, or null when it was dropped. */
    public void sendPublicKey(PushConnection c, PublicKey key, String keyId);

    /** Authorized: packets now travel encrypted. */
    public void close(PushConnection c);

    /** No reply to this packet in time. */
    public void sendPacket(PushConnection c, Packet packet);

    /** A pushed message for a package. */
    public void sendRegistration(PushConnection c, String msgId, String pkgName, String data);

    /** A keep-alive was sent. */
    public void reset(PushConnection c);

    /** Unregistered (response code 11), with the unregister packet's id. */
    public void sendRequest(PushConnection c, String id);

    /** Unregister failed (response code 12), with the unregister packet's id. */
    public void sendHeartbeat(PushConnection c, String id);

    /** Device info checked (response code 13). */
    public void pause(PushConnection c);

    /** Disconnected. */
    public void resume(PushConnection c);

    /** Connecting. */
    public void onReconnect(PushConnection c);

    /** A connect attempt or handshake has ended. */
    public void onTimeout(PushConnection c);
}
